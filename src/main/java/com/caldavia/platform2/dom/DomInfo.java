/*
 * Writes hidden-input markup from DomHelper.inputHidden for the current app: one entry keyed "app"
 * with the app code, one keyed "auth" for each permitted auth code, and one keyed "context" with
 * the context URL. Each item has a PrintWriter form and a String form that produce the same text.
 * The shorter auth forms use the app itself as app_base.
 */
package com.caldavia.platform2.dom;

import com.caldavia.framework2.constant.ConstUrlBase;
import com.caldavia.platform2.PlatformApp;
import com.caldavia.platform2.resource.ResPlatform;

import java.io.PrintWriter;

public class DomInfo
{
    public static void userAppAuth(ResPlatform res, PlatformApp.AppObj app, PrintWriter out)
    {
        userAppAuth(res, app, app, out);
    }
    /**
     * app_base supplies the list of auths, and app supplies the code used as a prefix. An auth is
     * written only if res grants it and its code starts with app's code, so with app code "AB" an
     * auth "ABX" can pass but "CDX" never does.
     */
    public static void userAppAuth(ResPlatform res, PlatformApp.AppObj app, PlatformApp.AppObj app_base, PrintWriter out)
    {
        out.print(DomHelper.inputHidden("app", app.getAppCode(), "platform-app"));
        for (PlatformApp.AuthObj auth : app_base.getAuths())
        {
            if (res.hasAuth(auth.getAuthCode()) && auth.getAuthCode().startsWith(app.getAppCode()))
            {
                out.print(DomHelper.inputHidden("auth", auth.getAuthCode(), "platform-auth"));
            }
        }
    }
    public static String userAppAuth(ResPlatform res, PlatformApp.AppObj app)
    {
        return userAppAuth(res, app, app);
    }
    /**
     * Applies the same filter as the PrintWriter form, but collects the output into one string.
     */
    public static String userAppAuth(ResPlatform res, PlatformApp.AppObj app, PlatformApp.AppObj app_base)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(DomHelper.inputHidden("app", app.getAppCode(), "platform-app"));
        for (PlatformApp.AuthObj auth : app_base.getAuths())
        {
            if (res.hasAuth(auth.getAuthCode()) && auth.getAuthCode().startsWith(app.getAppCode()))
            {
                sb.append(DomHelper.inputHidden("auth", auth.getAuthCode(), "platform-auth"));
            }
        }
        return sb.toString();
    }
    public static void userAppContext(ConstUrlBase url, PrintWriter out)
    {
        out.print(DomHelper.inputHidden("context", url.contextUrl, "platform-context"));
    }
    public static String userAppContext(ConstUrlBase url)
    {
        return DomHelper.inputHidden("context", url.contextUrl, "platform-context");
    }
}
