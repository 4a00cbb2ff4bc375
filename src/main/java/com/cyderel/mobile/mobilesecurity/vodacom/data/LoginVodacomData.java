/*
 * Login payload whose inherited affiliate field is preset to vodacom when constructed.
 */
package com.cyderel.mobile.mobilesecurity.vodacom.data;

import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.LoginData;

public class LoginVodacomData extends LoginData {

    public LoginVodacomData() {
        affiliate="vodacom";
    }
}
