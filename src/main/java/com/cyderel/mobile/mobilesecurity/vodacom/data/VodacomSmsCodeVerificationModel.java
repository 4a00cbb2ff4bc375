/*
 * Data holder that Gson serializes into the body of the SMS confirmation request, its field names
 * becoming the JSON keys.
 */
package com.cyderel.mobile.mobilesecurity.vodacom.data;

public class VodacomSmsCodeVerificationModel {

  public String confirmationCode;
  public String phoneNumber;
  public String affiliate;
  public String clientInstallationId;

  /**
   * Lets Gson and other callers create an empty instance and fill it through the setters.
   */
  public VodacomSmsCodeVerificationModel() {}

  public String getAffiliate() {
    return affiliate;
  }

  public String getClientInstallationId() {
    return clientInstallationId;
  }

  public String getConfirmationCode() {
    return confirmationCode;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public void setAffiliate(String affiliate) {
    this.affiliate = affiliate;
  }

  public void setClientInstallationId(String clientInstallationId) {
    this.clientInstallationId = clientInstallationId;
  }

  public void setConfirmationCode(String confirmationCode) {
    this.confirmationCode = confirmationCode;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  /**
   * Used by generateAndSetSMSCode; clientInstallationId stays null here, and default Gson omits it
   * from the JSON.
   */
  public VodacomSmsCodeVerificationModel(String confirmationCode, String phoneNumber, String affiliate) {
    this.confirmationCode = confirmationCode;
    this.phoneNumber = phoneNumber;
    this.affiliate = affiliate;
  }

}
