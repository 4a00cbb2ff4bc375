/*
 * Builds outbound web links by appending device, affiliate and language query parameters to a base
 * link. Unless the link is a my-account link, the finished link is URL-encoded and nested as the
 * url parameter after AccountWebServiceURL.BACKEND_URL_BASE. If encoding throws, the plain link is
 * returned instead.
 */
package com.cyderel.account.HTTPService;

import android.content.Context;

import com.cyderel.account.LicenseTools;
import com.cyderel.account.R;
import com.cyderel.utils.GlobalDefines;
import com.cyderel.utils.LogData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class WebLinkConverterAccount {

    /**
     * baseLink is expected to already carry a query string, since every parameter is added with a
     * leading '&'. For "base?x=1", the result starts "base?x=1&mobile=1&os=2&" followed by the
     * string resource.
     */
    public String convertLinlToTrackingLink(String baseLink, String customKey, boolean isMyAccountAction, Context context){

        StringBuilder sb = new StringBuilder(baseLink);
        sb.append("&mobile=1&os=2");

        sb.append("&");
        // The resource text is inserted as-is between two '&' separators, without encoding.
        sb.append(context.getString(R.string.account_final_url));

        // add affiliate parameters
        sb.append("&affiliate=").append(GlobalDefines.AFFILIATE_VAL);
        sb.append("&Language=");
        String lang = Locale.getDefault().getLanguage();
        // Bokmål "nb" is sent as "no" here, while the forgot-password link sends "nb-no".
        if (lang.equalsIgnoreCase("nb")) {
            lang = "no";
        }
        sb.append(lang);

        sb.append("&SubAffiliate=mobile_ia_otheroptions");

        // Logged before the branch, so the file always gets the unencoded link.
        if (GlobalDefines.SAVE_LOGS){
            LogData.writeMessageToFile("link",sb.toString());
        }

        if(isMyAccountAction){
            return sb.toString();
        }
        else{
            String newUrl = null;
            try {
                // Encoding the whole link turns its '&' and '=' into %26 and %3D, so all of it
                // travels as the single url parameter.
                newUrl = URLEncoder.encode(sb.toString(), "UTF-8");
                newUrl = AccountWebServiceURL.BACKEND_URL_BASE + "url=" + newUrl;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // newUrl stays null only when encode threw.
            if(newUrl != null){
                return newUrl;
            }
            return sb.toString();
        }

    }

    /**
     * baseLink must not contain a query string, because '?' is appended unconditionally.
     */
    public String convertForgetPasswordLinlToTrackingLink(String baseLink, Context context){
        StringBuilder sb = new StringBuilder(baseLink);
        sb.append("?");

        // The stored user name is added unencoded; it is escaped only as part of the whole-link
        // encoding below.
        sb.append("email=").append(LicenseTools.getUserNameStored(context));

        sb.append("&");
        sb.append("affiliate=").append(GlobalDefines.AFFILIATE_VAL);

        sb.append("&");
        sb.append("Language=");
        String lang = Locale.getDefault().getLanguage();
        if (lang.equalsIgnoreCase("nb")) {
            // Bokmål becomes "nb-no" here, unlike the "no" sent by convertLinlToTrackingLink.
            lang = "nb-no";
        }
        sb.append(lang);

        String newUrl = null;
        try {
            newUrl = URLEncoder.encode(sb.toString(), "UTF-8");
            newUrl = AccountWebServiceURL.BACKEND_URL_BASE + "url=" + newUrl;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(newUrl != null){
            return newUrl;
        }
        return sb.toString();
    }
}
