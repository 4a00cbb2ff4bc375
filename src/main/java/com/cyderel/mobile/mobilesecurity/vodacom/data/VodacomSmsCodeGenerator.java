/*
 * Generates, stores and checks the four-digit SMS confirmation code in the "VODACOM" preference
 * file: VodacomRetrofitUtils.generateAndSetSMSCode generates and saves a code, and
 * checkValidationCode later compares the user's entry with it.
 */
package com.cyderel.mobile.mobilesecurity.vodacom.data;

import app.util.text.builder.TextBuilder;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class VodacomSmsCodeGenerator {

  public static String VODACOM_DATA_VAULT = "VODACOM";
  public static String validationCodeKey = "validationCode";

  /**
   * ctx is not used; the bound 9000 plus the offset gives every code exactly four digits.
   */
  public static String generatePhoneNumberValidationCode(Context ctx){

    // four-digit code in the range 1000..9999
    int randomPIN = new SecureRandom().nextInt(9000)+1000;
    String randomPINString = "generated code : "+randomPIN;
    return String.valueOf(randomPIN);

  }

  public static void saveValidationCode(Context context, String validationCode){

    SharedPreferences sharedPreferences = context.getSharedPreferences(VODACOM_DATA_VAULT, 0);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(validationCodeKey.trim(), validationCode);
    editor.apply();

  }

  public static String getValidationCode(Context ctx){

    SharedPreferences sharedPreferences = ctx.getSharedPreferences(VODACOM_DATA_VAULT, 0);
    String validationCodeValue = sharedPreferences.getString(validationCodeKey ,"");
    TextBuilder.log("GET SMS CODE VALUE FROM VAULT : ",validationCodeValue);
    return validationCodeValue;

  }

  /**
   * A null validationCodeSent gives false. The stored code is not cleared after a match, so the
   * same code keeps passing until a new one is saved.
   */
  public static boolean checkValidationCode(Context ctx, String validationCodeSent){

    String currentCode = getValidationCode(ctx);
    return currentCode.equalsIgnoreCase(validationCodeSent);

  }

}
