/*
 * Opens the privacy policy either in the app's WebActivity or in whatever external app handles the
 * link. The EULA always opens in WebActivity.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.Providers;
import com.zalralor.devpackage.WebActivity;

public class PolicyAgreementHelper {

    public static void openPrivacyPolicyArticle(Activity activity, boolean shouldUseInnerWebBrowser) {
        //Get Link
        String privacyPolicyLink = ConfigManager.get().getPrivacyPolicyLink();
        //Fall back to a default link when the configured one isn't a url
        if(!UrlUtils.isHttpUrl(privacyPolicyLink) && !UrlUtils.isHttpsUrl(privacyPolicyLink)) {
            //The default link depends on the cert type
            String cert = PreferenceManager.get().getString("certType");
            // An empty stored cert type falls back to the cert_type string resource.
            cert = Utils.isEmpty(cert) ? activity.getResources().getString(R.string.cert_type) : cert;
            // The "whitelabel" cert type uses its own base link. Every other cert type uses
            // Providers.MORO_PRIVACY_URL. Both append "/" and the app id.
            if("whitelabel".equals(cert)){
                privacyPolicyLink = Strings.build("http://apps-portal.example/home/privacy", "/", ConfigManager.get().getAppId());
            } else{
                privacyPolicyLink = Strings.build(Providers.MORO_PRIVACY_URL, "/", ConfigManager.get().getAppId());
            }
        }

        //Get web browser
        Intent intent;
        if(shouldUseInnerWebBrowser) {
            // WebActivity takes the link from the "url" extra, which is set below.
            intent = new Intent(activity, WebActivity.class);
        }
        else {
            // ACTION_VIEW leaves the system to choose the app that opens the link.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyLink));
        }

        //Set web link
        if(shouldUseInnerWebBrowser) {
            intent.putExtra("url", privacyPolicyLink);
        }

        //Open/start
        activity.startActivity(intent);
    }

    public static void openEULA(Activity activity){
        Intent intent = new Intent(activity, WebActivity.class);
        // The EULA value from config goes to WebActivity without the http/https check the privacy
        // link gets.
        intent.putExtra("url", ConfigManager.get().getValue(R.string.K_EULA));
        activity.startActivity(intent);
    }
}
