/*
 * Defines the integer codes that account creation, registration, login and activation use to
 * report outcomes, and builds a lookup from a subset of those codes to user-facing message strings
 * taken from the app's resources. Callers get the single instance through getInstance. Its first
 * call stores the Context in a static field and constructs the instance, and construction fills
 * errorCodes422 once through Resources.getString. Callers then look a code up in errorCodes422. A
 * code that was never put there yields null from HashMap.get, so callers need their own fallback
 * text. Several distinct codes share one message.
 */
package com.cyderel.account;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;

public class CreateAccountAndRegisterOrLoginErrorCodes {

    public final static int NO_LOCAL_ACCOUNT_WITH_USER_NAME = 105;

    public final static int ExistingUserName = 6;
    public final static int UserNameNotFound = 7;
    public final static int CreateUserError = 8;
    public final static int CertificateError = 14;
    public final static int CertificateNotPresentError = 17;
    public final static int InstallationNotFound = 18;

    public final static int InvalidEmailAddress = 5;
    public final static int Error = 15;
    public final static int XmlError = 16;
    public static final int TimeOutException = 555;
    public static final int IPNotAllowed = 51;
    /**
     * Declared as a byte, unlike most codes here, so -1 widens to the int -1 wherever it is
     * compared with or stored as an int code. It has no entry in errorCodes422.
     */
    public final static byte NoResponse = -1;
    public final static int VODACOM_500_ERROR = 500;
    public final static int CreateUserProductError = 50;

    public final static int GENERAL_CODE_FOR_LOGGING = 1000;


    /**
     * Zero is the success value. Like NoResponse it is a byte and has no message entry, so looking
     * up 0 in errorCodes422 returns null.
     */
    public final static byte Ok = 0;



    public final static int BadLogin = 1;
    public final static int ActivatedTrialForTheSameProductPackType = 47;
    public final static int VODACOM_CLIENT_ERROR = 72;


    public final static int InternetConnectingError = 252;
    public final static int HasWirelessOr3GOnButNoInternet = 250;
    public final static int WirelessOr3GIsOff = 251;
    public final static int VODACOM_INSUFFICIENT_FUNDS = 59;
    public final static int VODACOM_USER_INVALID = 60;
    public final static int VODACOM_USER_SUSPENDED = 61;
    public final static int VODACOM_CONTENT_BLOCKED = 63;
    public final static int VODACOM_UNKNOWN = 64;
    public final static int VODACOM_SYSTEM_ERROR = 62;
    public final static int VODACOM_SERVER_ERROR = 73;
    public final static int VODACOM_SERVICE_UNAVAILABLE = 71;
    public final static int Error_nointernet_link_active = 254;

    public final static int WrongPIDForImei = 19;
    public final static int WrongServerInstallationId = 49;
    public final static int InvalidCountryCallingCode = 12;
    public final static int ActivationKeyDoesNotExist = 25;
    public final static int ActivationFailed = 26;
    public final static int ActivationKeyCantLoadProduct = 27;
    public final static int InvalidActivationKeyFormat = 30;
    public static final int ActivationKeyHaveUsedKeyFromSameBatch = 39;
    public static final int ActivationKeyCantUpdatePaidLicenseWithTrialKey = 40;
    public final static int MaximumDevicesReached = 11;
    /**
     * Codes such as 1405 and 1410, like 401 and 1000, are never put in errorCodes422, so a lookup
     * for them returns null.
     */
    public static final int InvalidRequest_400 = 1405;
    public final static int WrongImei = 2;
    public final static int ImeiAlreadyExists = 3;
    public static final int SSLUnverifiedPeerCertificate = 253;
    public static final int InvalidCredentials = 115;
    public final static int ActivationKeyMaxNumberReached = 29;
    public final static int ActivationKeyUserAlreadyUsedLicense = 37;
    public final static int MissingDeviceUID = 20;
    public final static int MissingDeviceType = 22;
    public final static int MissingPlatformInfo = 23;
    public final static int MissingPlatformType = 24;
    public static final int MissingClientInstallationId = 48;
    public final static int FreeNotPossible = 56;

    public final static int VODACOM_MULTIPLE_OPTIONS = 57;
    public final static int VODACOM_REMOVE_DEVICE = 58;
    public final static int ThereAreMoreThen2BackupPaidNonexpiredLicenses = 42;
    public final static int CantActivateUserAlreadyHasATemporaryKey = 44;
    public final static int CantCreateAThirdBackupPaidLicense = 41;
    public final static int CantCreateProductWithBiggerBKSizeThenCurrentAndNotInGrace = 46;

    public final static int PasswordTooShort = 4;
    public final static int MultipleLicensesAvailable = 54;
    public final static int UserProductNotFound = 13;
    public final static int ActivationKeyCantLoadBatch = 32;
    public final static int ActivationKeyCantUpdateLicense = 33;
    public final static int MissingDeviceIMEI = 21;
    public final static int ActivationKeyCantReloadLicenses = 36;
    public final static int LOGIN_OK = 52;
    public final static int MultipleUserProductsAvailable = 53;
    public final static int VODACOM_INVALID_APPLICATION_ID = 69;
    public final static int ActivationKeyDBErrorOnActivation = 35;
    public final static int UnknownProblemOnActivate = 31;
    public final static int ActivationWasMadeWithoutHavingAffiliatesUpdated = 28;
    public final static int MultipleOptions = 55;
    public final static int ActivationKeyCantAddNewLicense = 34;

    public final static int CreateUserInstallationError = 9;
    public final static int CantUseRenewKeyWithoutHavingPaidLicenses = 43;
    public final static int VODACOM_CONSENT_DECLINED = 67;
    public final static int VODACOM_SERVICE_NOT_FOUND = 68;
    public final static int ActivationKeyOtherErrors = 38;
    public final static int VODACOM_INVALID_LOCALE = 70;
    public static final int CantCreateProductWithBackupSizeSmallerThanCurrentOne = 45;
    public final static int Expired = 10;
    public final static int VODACOM_INVALID_REQUEST = 65;
    public final static int VODACOM_UNAUTHORIZED = 66;

    public final static int UNAUTHORIZED = 401;

    public static final int InputValidationFailed = 1410;

    /**
     * Although it sits among the error codes, 502 is not a map key. It is distinct from the 500
     * code that mapErrorCodes does map, so the two never collide.
     */
    public static final int FREE_LICENSE_TYPE = 502;

    /**
     * Static, so every constructor call overwrites it with the latest Context. mapErrorCodes reads
     * resources through this field, not through the constructor parameter.
     */
    public static Context appContext;
    /**
     * Set on the first getInstance call and never cleared in this class, so later calls return
     * this instance whatever Context they pass.
     */
    public static CreateAccountAndRegisterOrLoginErrorCodes singletonInstance;

    /**
     * Keys are the int constants above, autoboxed. Values are localized strings resolved once at
     * construction, so a later change of device language is not reflected in this instance.
     */
    public HashMap<Integer, String> errorCodes422 = new HashMap<Integer, String>();

    /**
     * Field initializers run before this body, so on a new instance the map is always empty and
     * mapErrorCodes always runs. appContext has to be assigned first because mapErrorCodes reads
     * it.
     */
    public CreateAccountAndRegisterOrLoginErrorCodes(Context ctx) {
        appContext = ctx;
        if (errorCodes422.isEmpty()) {
            mapErrorCodes();
        }
    }

    /**
     * Synchronized on the class, so two threads racing on the first call cannot build two
     * instances. Only the first ctx is used: getInstance(a) followed by getInstance(b) returns the
     * same instance, whose strings came from a's resources.
     */
    public static synchronized CreateAccountAndRegisterOrLoginErrorCodes getInstance(Context ctx) {

        if (singletonInstance == null) {
            singletonInstance = new CreateAccountAndRegisterOrLoginErrorCodes(ctx);
        }
        return singletonInstance;
    }

    /**
     * Each put pairs a code with a string resource. Putting the same key twice would keep only the
     * later string. Codes not listed, such as every activation code other than 25 and 29, stay
     * absent.
     */
    private void mapErrorCodes() {
        Resources resources = appContext.getResources();
        errorCodes422.put(BadLogin, resources.getString(R.string.err_backend_01badlogin));
        errorCodes422.put(WrongImei, resources.getString(R.string.err_reg_backend_03imeiexists));
        errorCodes422.put(ImeiAlreadyExists, resources.getString(R.string.err_reg_backend_03imeiexists));
        errorCodes422.put(PasswordTooShort, resources.getString(R.string.err_reg_backend_04pwshort));
        errorCodes422.put(InvalidEmailAddress, resources.getString(R.string.err_reg_backend_05invalidemail));
        errorCodes422.put(ExistingUserName, resources.getString(R.string.err_reg_backend_06));
        errorCodes422.put(UserNameNotFound, resources.getString(R.string.err_reg_backend_07));
        errorCodes422.put(CreateUserError, resources.getString(R.string.err_reg_backend_08));
        errorCodes422.put(CreateUserInstallationError, resources.getString(R.string.err_reg_backend_09));
        errorCodes422.put(Expired, resources.getString(R.string.err_reg_backend_10));
        errorCodes422.put(MaximumDevicesReached, resources.getString(R.string.err_reg_backend_11));
        errorCodes422.put(InvalidCountryCallingCode, resources.getString(R.string.err_reg_backend_12));
        errorCodes422.put(UserProductNotFound, resources.getString(R.string.err_reg_backend_13));
        errorCodes422.put(CertificateError, resources.getString(R.string.err_reg_backend_14));
        errorCodes422.put(Error, resources.getString(R.string.err_reg_backend_15));
        errorCodes422.put(XmlError, resources.getString(R.string.err_reg_backend_16));
        errorCodes422.put(CertificateNotPresentError, resources.getString(R.string.err_reg_backend_17));
        errorCodes422.put(InstallationNotFound, resources.getString(R.string.err_reg_backend_18));

        // Codes 250 here and 254 below resolve to the same message resource, and 252 and 555 both
        // resolve to the server-unreachable string.
        errorCodes422.put(HasWirelessOr3GOnButNoInternet, resources.getString(R.string.error_nointernet_link_active));
        errorCodes422.put(WirelessOr3GIsOff, resources.getString(R.string.error_nointernet_option_active));
        errorCodes422.put(InternetConnectingError, resources.getString(R.string.error_server_unreachable));

        errorCodes422.put(ActivationKeyDoesNotExist, resources.getString(R.string.error_activation_key_activate));
        errorCodes422.put(TimeOutException, resources.getString(R.string.error_server_unreachable));

        errorCodes422.put(InvalidCredentials, resources.getString(R.string.err_server_InvalidCredentials_401_115));
        errorCodes422.put(SSLUnverifiedPeerCertificate, resources.getString(R.string.err_server_PeerCertificate));
        errorCodes422.put(NO_LOCAL_ACCOUNT_WITH_USER_NAME, resources.getString(R.string.err_server_UnprocessableEntity_422_105));

        errorCodes422.put(ActivationKeyMaxNumberReached, resources.getString(R.string.err_server_MaximumActivationKeyReached_422_29));

        errorCodes422.put(Error_nointernet_link_active, resources.getString(R.string.error_nointernet_link_active));

        // The nine codes from 59 to 73 added here share fewer messages than codes: 62, 71 and 73
        // all map to the system-error string, and 64 and 72 both map to the unknown-error string.
        errorCodes422.put(VODACOM_INSUFFICIENT_FUNDS, resources.getString(R.string.vodacom_insufficient_funds));
        errorCodes422.put(VODACOM_USER_INVALID, resources.getString(R.string.vodacom_user_invalid));
        errorCodes422.put(VODACOM_USER_SUSPENDED, resources.getString(R.string.vodacom_user_suspended));
        errorCodes422.put(VODACOM_SYSTEM_ERROR, resources.getString(R.string.vodacom_system_error));
        errorCodes422.put(VODACOM_CONTENT_BLOCKED, resources.getString(R.string.vodacom_content_blocked));
        errorCodes422.put(VODACOM_UNKNOWN, resources.getString(R.string.vodacom_unknown_error));
        errorCodes422.put(VODACOM_SERVER_ERROR, resources.getString(R.string.vodacom_system_error));
        errorCodes422.put(VODACOM_SERVICE_UNAVAILABLE, resources.getString(R.string.vodacom_system_error));
        errorCodes422.put(VODACOM_CLIENT_ERROR, resources.getString(R.string.vodacom_unknown_error));


        // 500 gets the generic undefined-internal message rather than one of the strings used by
        // the 59 to 73 block.
        errorCodes422.put(VODACOM_500_ERROR, resources.getString(R.string.err_undefinedInternal));

    }
}
