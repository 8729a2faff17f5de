/*
 * Turns MRAID commands, posted as Android Messages from the ad web view, into view and system
 * actions. handleMessage dispatches on the message code to expand, resize, close, hide, open,
 * playVideo, createCalendarEvent or setOrientationProperties. Each of those returns null on
 * success or an error string, which is sent back to the ad as an MRAID error event. Shared fields
 * carry layout state between calls: the web view's saved parent, layout params and touch listener,
 * plus the decor-view child that resize moves aside. close uses them to put the web view back in
 * place. The orientation fields set during expand are read by updateOrientation and undone by
 * closeExpandDialog.
 */
package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixrilix.android.ads.api.AdView;
import com.ixrilix.android.ads.callback.AdStateListener;
import com.ixrilix.android.ads.callback.AdTrackingListener;
import com.ixrilix.android.ads.listener.MraidInterface;
import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.util.EnumUtil.CALENDAR_EVENT_PARAMETERS;
import com.ixrilix.android.ads.util.EnumUtil.EXPAND_PROPERTIES;
import com.ixrilix.android.ads.util.EnumUtil.FORCE_ORIENTATION_PROPERTIES;
import com.ixrilix.android.ads.util.EnumUtil.ORIENTATION_PROPERTIES;
import com.ixrilix.android.ads.util.EnumUtil.PLACEMENT_TYPES;
import com.ixrilix.android.ads.util.EnumUtil.RESIZE_CUSTOM_CLOSE_POSITION;
import com.ixrilix.android.ads.util.EnumUtil.RESIZE_PROPERTIES;
import com.ixrilix.android.ads.util.EnumUtil.STATES;
import com.ixrilix.android.ads.util.LogUtil;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Created through Handler's no-argument constructor, so messages are delivered on the Looper of
 * the thread that built this object; every method here changes views and starts activities from
 * that thread.
 */
final public class MraidMessageHandler extends Handler {
    /**
     * Read once in the constructor; used as the screen bounds for clamping expand sizes and for
     * validating resize sizes.
     */
    private DisplayMetrics displayMetrics;
    Context context;
    AdWebView webView;
    /**
     * Filled from the web view on the first handled message and reused afterwards; resize,
     * expandInternal and setOrientationProperties read this field, while close, expand and
     * closeInterstitial ask the web view each time.
     */
    MraidInterface mraidInterface = null;

    // Tracking Listener
    private AdStateListener adStateListener = null;
    private AdTrackingListener adTrackingListener = null;

    // size of the close control
    private final int closeButtonSize = 50;

    // Temporary web view
    AdWebView tempWebView = null;

    // decor view content moved aside while resized
    private View originalView = null;
    private ViewGroup decorView = null;
    private int originalIndex = 0;
    /**
     * A non-null wrapperLayout means a decor-level resize container is in place; close tears it
     * down and a repeat resize only swaps its close button.
     */
    private Button closeButton = null;
    private RelativeLayout expandLayout = null;
    private RelativeLayout wrapperLayout;

    // orientation properties
    private int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * This field and forceOrientation are written by expandInternal and applyOrientationProperties
     * and applied by updateOrientation.
     */
    private boolean allowOrientationChange = true;
    private FORCE_ORIENTATION_PROPERTIES forceOrientation = FORCE_ORIENTATION_PROPERTIES.none;

    /**
     * originalParent, originalParams and originalTouchListener are written only by
     * saveOriginalLayout, and only while one of the first two is null; nothing here resets them,
     * so every close restores the values captured the first time.
     */
    private RelativeLayout originalParent;

    private LayoutParams originalParams;

    private OnTouchListener originalTouchListener;

    /**
     * Receives the web view's on-screen x and y when saveOriginalLayout captures the layout.
     */
    private int[] location = new int[2];

    /**
     * Non-null while an expand dialog exists; showExpandDialog updates it in place when it is
     * still showing instead of creating another.
     */
    WebAdDialog expandDialog;

    /**
     * Supplied from outside through setInterstitialDialog; closeInterstitial dismisses it and
     * drops the reference.
     */
    private ExpandDialog interstitialDialog;

    public MraidMessageHandler(Context context, AdWebView webView) {
        this.context = context;
        this.webView = webView;
        // Screen metrics are taken from the context given here, so the same context must also be
        // the Activity used for dialogs and orientation.
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public void setAdStateListener(AdStateListener listener) {
        adStateListener = listener;

    }

    public void setAdTrackingListener(AdTrackingListener listener) {
        adTrackingListener = listener;
    }

    public void setInterstitialDialog(ExpandDialog interstitialDialog) {
        this.interstitialDialog = interstitialDialog;
    }

    @Override
    public synchronized void handleMessage(Message msg) {
        String errorMessage = null;
        String errorAction = null;

        Bundle b = msg.getData();

        // The interface is fetched lazily on the first message and cached for all later ones.
        if (mraidInterface == null) {
            mraidInterface = webView.getMraidInterface();
        }
        switch (msg.what) {
            case 1001: // close
                errorMessage = close(b);
                if (errorMessage != null) {
                    mraidInterface.fireErrorEvent(errorMessage, "close");
                }
                break;
            // A failed expand calls onCollapsed so the web view drops any expanded status, then
            // reports the error; success notifies the state listener before onExpanded. A URL
            // expand returns null as soon as its thread starts, so success here means the work was
            // begun.
            case 1004: { // expand
                errorMessage = expand(b);
                if (errorMessage != null) {
                    webView.onCollapsed();
                    mraidInterface.fireErrorEvent(errorMessage, "expand");
                    LogUtil.addErrorLog(errorMessage);
                } else {
                    if (adStateListener != null)
                        adStateListener.onExpand();
                    webView.onExpanded();
                }
            }
                break;

            case 1000: { // resize
                // onResizeStart is signalled before the attempt and balanced by onResizeEnd only
                // on failure; after a successful resize the end is signalled by close when it
                // leaves the resized state.
                webView.onResizeStart();
                errorMessage = resize(b);
                if (errorMessage != null) {
                    webView.onResizeEnd();
                    mraidInterface.fireErrorEvent(errorMessage, "resize");
                } else {
                    if (adStateListener != null) {
                        adStateListener.onResize();
                    }
                }
            }
                break;
            case 1002: // hide
                errorMessage = hide(b);
                if (errorMessage != null) {
                    mraidInterface.fireErrorEvent(errorMessage, "hide");
                    LogUtil.addErrorLog(errorMessage);
                }
                break;
            case 1006: // open
                errorMessage = open(b);
                if (errorMessage != null) {
                    mraidInterface.fireErrorEvent(errorMessage, "open");
                    LogUtil.addErrorLog(errorMessage);
                }
                break;
            case 1007: { // playVideo
                errorMessage = playVideo(b);
                if (errorMessage != null) {
                    mraidInterface.fireErrorEvent(errorMessage, "playVideo");
                    LogUtil.addErrorLog(errorMessage);
                } else {
                    if (adStateListener != null)
                        adStateListener.onPlayVideo();

                    if (adTrackingListener != null)
                        adTrackingListener.trackPlayVideo();
                }
            }
                break;
            case 1008: { // createCalendarEvent
                errorMessage = createCalendarEvent(b);
                if (errorMessage != null) {
                    mraidInterface.fireErrorEvent(errorMessage, "createCalendarEvent");
                    mraidInterface.fireCalendarAddedEvent(false);
                    LogUtil.addErrorLog(errorMessage);
                } else {
                    mraidInterface.fireCalendarAddedEvent(true);
                    if (adStateListener != null)
                        adStateListener.onCalendarEvent();
                    if (adTrackingListener != null)
                        adTrackingListener.trackCalendarEvent();
                }
            }
                break;
            case 1009: { // storePicture
                // The flag defaults to true when the bundle lacks the key. Listeners are told only
                // about a stored picture, but the picture-added event is fired with the flag
                // either way.
                boolean stored = b.getBoolean("storePicture", true);
                if (stored) {
                    if (adStateListener != null)
                        adStateListener.onStorePicture();

                    if (adTrackingListener != null)
                        adTrackingListener.trackStorePicture();
                }
                mraidInterface.firePictureAddedEvent(stored);
            }
                break;
            case 1010: { // error reported by the ad view
                // Error text and action come straight from the bundle and are forwarded unchanged,
                // with no handler method involved.
                errorMessage = b.getString("error.Message");
                errorAction = b.getString("error.Action");
                mraidInterface.fireErrorEvent(errorMessage, errorAction);
                LogUtil.addErrorLog(errorMessage);
            }
                break;
            case 1011: { // setOrientationProperties
                // Outside the expanded state the call returns null and does nothing, because the
                // next expand reads its own orientation values from its bundle.
                errorMessage = setOrientationProperties(b);
                if (errorMessage != null) {
                    mraidInterface.fireErrorEvent(errorMessage, "setOrientationProperties");
                    LogUtil.addErrorLog(errorMessage);
                }
            }
                break;


            default: // do nothing
                break;
        }
        // Handler's own handleMessage is empty, so this call adds no further behaviour.
        super.handleMessage(msg);
    }

    /**
     * MRAID EXPAND
     */
    public String expand(Bundle b) {

        // Expansion needs a live Activity because the dialog and orientation calls cast the
        // context to one.
        if (!(context instanceof Activity)) {
            LogUtil.addErrorLog("context must instanceof Activity");
            return "context must instanceof Activity";
        }
        if (((Activity) context).isFinishing()) {
            LogUtil.addErrorLog("mcontext instanceof Activity is finishing");
            return "mcontext instanceof Activity is finishing";
        }

        // DEFAULT, expanded and resized may expand; expanding an already expanded ad goes on to
        // expandInternal, where showExpandDialog updates the showing dialog.
        if (webView.getMraidInterface().getState() != STATES.DEFAULT &&
                webView.getMraidInterface().getState() != STATES.expanded &&
                webView.getMraidInterface().getState() != STATES.resized) {
            return "Error: expand: Cannot expand an ad that is not in the current state.";
        }

        return expandInternal(b);
    }

    /**
     * MRAID OPEN
     */
    public String open(Bundle b) {
        // The URL is decoded once before parsing. Any exception in the method, such as a missing
        // URL, a URL without a scheme (getScheme returns null) or an intent with no matching
        // activity, becomes the "Error opening url" result.
        String url = b.getString("open.Url");
        try {
            url = URLDecoder.decode(url, "UTF-8");
            Uri uri = Uri.parse(url);

            // 处理Scheme是 mailto: sms: 和 tel: 跳转到系统应用!
            if (uri.getScheme().equalsIgnoreCase("mailto")) {
                // A mailto link becomes an ACTION_SEND plain-text intent with the recipient,
                // subject, cc and body that MailTo.parse extracted.
                MailTo mt = MailTo.parse(url);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                intent.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
                intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                context.startActivity(intent);
                if (adStateListener != null)
                    adStateListener.onMail();

                if (adTrackingListener != null)
                    adTrackingListener.trackMail();
                return null;
            } else if (uri.getScheme().equalsIgnoreCase("sms")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                // substring(4) removes the four characters of the scheme and colon, so "sms:12345"
                // passes "12345" as the address; the case-insensitive check also admits "SMS:".
                intent.putExtra("address", url.substring(4));
                context.startActivity(intent);
                if (adStateListener != null)
                    adStateListener.onSms();

                if (adTrackingListener != null)
                    adTrackingListener.trackSms();
                return null;
            } else if (uri.getScheme().equalsIgnoreCase("tel")) {
                Intent intentPhone = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                intentPhone.setData(uri);
                context.startActivity(intentPhone);
                if (adStateListener != null)
                    adStateListener.onCall();
                if (adTrackingListener != null)
                    adTrackingListener.trackCall();
                return null;
            }

            // 网页: 系统浏览器或 AdBrowserView
            boolean force_external = false;

            // open.Type set to "true" (any case) sends the page to an external browser; when the
            // key is missing, getString returns null, the comparison throws, and the empty catch
            // leaves the in-app browser as the choice.
            try {
                if (b.getString("open.Type").equalsIgnoreCase("true"))
                    force_external = true;
            } catch (Exception e) {
            }

            if (force_external) {
                Intent appIntent = new Intent();
                appIntent.setAction(Intent.ACTION_VIEW);
                appIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                appIntent.setData(uri);
                context.startActivity(appIntent);
            } else {
                // The callbacks are handed over through static setters on AdBrowserView, since the
                // browser is started by Intent and cannot receive these objects directly; each
                // in-app open overwrites what the previous one set.
                if (webView.getBrowserStateListener() != null) {
                    AdBrowserView.setScreenCallback(webView.getBrowserStateListener());
                }

                if (webView.getBrowserTrackingListener() != null) {
                    AdBrowserView.setResourceCallback(webView.getBrowserTrackingListener());
                }

                if (webView.getController() != null) {
                    AdBrowserView.setBrowserCallback(webView.getController());
                }
                AdBrowserView.setBrowserEventListener(webView.getEventHandler());
                AdBrowserView.setAdListener(webView.getDeviceInfo());

                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context is not
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putBoolean("istransparent", webView.isTransparent());
                bundle.putString("browserurl", url);
                // The download tracking URL is passed only when it is non-empty.
                if (webView.getDownloadTrackUrl() != null && webView.getDownloadTrackUrl().length() > 0) {
                    bundle.putString("downloadtrack", webView.getDownloadTrackUrl());
                }
                intent.putExtras(bundle);
                intent.setClass(context, AdBrowserView.class);
                context.startActivity(intent);
            }
            // Both browser paths reach this point; the mailto, sms and tel branches have already
            // returned with their own listener callbacks.
            if (adStateListener != null)
                adStateListener.onOpenUrl();

            if (adTrackingListener != null)
                adTrackingListener.trackOpenUrl();

            return null;
        } catch (Exception e) {
            return "Error opening url: " + e.getMessage();
        }
    }

    //
    // VIDEO Player
    public String playVideo(Bundle b) {
        // Both locals stay null or empty when the bundle has no playback URL, which leads to the
        // "No playback uri" result below.
        Uri playbackUri = null;
        String playUrl = "";
        try {
            String url = b.getString("playback.Url");

            if (url != null) {
                playUrl = URLDecoder.decode(url, "utf-8");

                // The URL is decoded twice for this Uri, so "%2520" becomes "%20" and then " ".
                // The once-decoded playUrl is what goes to the dialog, and this Uri only decides
                // whether playback goes ahead.
                playbackUri = Uri.parse(URLDecoder.decode(playUrl, "utf-8"));
            }

        } catch (Exception ex) {
            return "Error getting playback uri for video: " + ex.getMessage();
        }

        if (playbackUri != null) {
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    String msg = "context instanceof Activity is finishing";
                    LogUtil.addErrorLog(msg);
                    return msg;
                } else {
                    // The dialog is shown and the web view told before the dismiss listener is
                    // attached; VideoDismissListener receives this handler.
                    VideoAdDialog videoDialog = new VideoAdDialog(context, playUrl);
                    videoDialog.show();
                    webView.onVideoShown();
                    videoDialog
                            .setOnDismissListener(new VideoDismissListener(this));
                }
            } else {
                String msg = "context must instanceof Activity";
                LogUtil.addErrorLog(msg);
                return msg;
            }
            return null;
        } else {
            return "No playback uri for video found, skipping...";
        }
    }

    /**
     * mraid resize interface
     */
    public String resize(Bundle b) {
        // Resize is limited to inline placements in the DEFAULT or resized state, so an expanded
        // or interstitial ad is refused before any bundle value is read.
        String errorMessage = "";
        LogUtil.addLog(mraidInterface.getState().toString());
        if (mraidInterface.getPlacementType() != PLACEMENT_TYPES.inline) {
            errorMessage = "Error: resize: Cannot resize an ad that is not inline ad";
            return errorMessage;
        } else if (mraidInterface.getState() != STATES.DEFAULT
                && mraidInterface.getState() != STATES.resized) {
            errorMessage = "Error: resize: Cannot resize an ad that is not in the current state.";
            return errorMessage;
        }
        LogUtil.addLog(mraidInterface.getState().toString());
        return resizeInternal(b);
    }

    /**
     * Interstitials go through closeInterstitial. For other placements only the expanded and
     * resized states are restored to DEFAULT, and any other state leaves things unchanged. The
     * method returns null in every path.
     */
    public String close(Bundle b) {
        // restore the ad from its expanded or resized state
        STATES state = webView.getMraidInterface().getState();
        if (webView.getPlacementType() == PLACEMENT_TYPES.interstitial) {
            // Close interstital
            closeInterstitial();
        } else {
            if (state == STATES.expanded) {
                closeExpandDialog();
                // A wrapper still present here was left by a resize made before the expand; it is
                // taken apart and the decor view restored first.
                if (wrapperLayout != null) {
                    wrapperLayout.removeView(webView);
                    wrapperLayout.removeView(closeButton);
                    if (expandLayout != null) {
                        expandLayout.removeView(wrapperLayout);
                    }
                    restoreDecorView();
                    wrapperLayout = null;
                    expandLayout = null;
                    webView.onResizeEnd();
                }
                // Any parent other than an AdWebLayout is detached so the web view can go back
                // into its saved parent.
                ViewGroup vg = (ViewGroup) webView.getParent();
                if (vg != null && !(vg instanceof AdWebLayout)) {
                    vg.removeView(webView);
                }

                // Android throws IllegalStateException when adding a view that still has a parent,
                // so the re-add happens only once the web view is detached. It goes back at index
                // 0 with the saved params and touch listener.
                if (originalParent instanceof AdWebLayout
                        && webView.getParent() == null) {
                    ((AdWebLayout) originalParent).addView(webView, 0,
                            originalParams);
                    ((AdWebLayout) originalParent).requestLayout();
                    webView.setOnTouchListener(originalTouchListener);
                }

                // Viewport, state and the state-change event are reset before onCollapsed, so the
                // ad sees DEFAULT by the time the web view is told it collapsed.
                webView.getMraidInterface().setDefaultVP();
                webView.getMraidInterface().setState(STATES.DEFAULT);
                webView.getMraidInterface().fireStateChangeEvent(STATES.DEFAULT);
                webView.onCollapsed();
            } else if (state == STATES.resized) {
                // Dismantles the container built in performResize: web view and button out of the
                // wrapper, wrapper out of expandLayout, then the decor view's first child put
                // back.
                if (wrapperLayout != null) {
                    wrapperLayout.removeView(webView);
                    wrapperLayout.removeView(closeButton);
                    if (expandLayout != null) {
                        expandLayout.removeView(wrapperLayout);
                    }
                    restoreDecorView();
                    wrapperLayout = null;
                    expandLayout = null;
                }
                // addView requires a detached web view, which the wrapper teardown above provides
                // when the resize used the decor-view path.
                if (originalParent instanceof AdWebLayout) {
                    ((AdWebLayout) originalParent).addView(webView, 0,
                            originalParams);
                    webView.setOnTouchListener(originalTouchListener);
                }
                webView.getMraidInterface().setDefaultVP();
                webView.getMraidInterface().setState(STATES.DEFAULT);
                webView.getMraidInterface().fireStateChangeEvent(STATES.DEFAULT);
                // onResizeEnd here pairs with the onResizeStart signalled in handleMessage for the
                // successful resize.
                webView.onResizeEnd();
            }
        }
        return null;
    }

    public String hide(Bundle b) {
        // Only interstitials can be hidden; the view is set to GONE with no MRAID state change or
        // event.
        if (webView.getPlacementType() == PLACEMENT_TYPES.interstitial) {
            webView.setVisibility(View.GONE);
            return null;
        } else {
            return "Hide called for ad that is not interstitial";
        }
    }

    /**
     * interstitial
     */
    public void closeInterstitial() {
        // Only an interstitial in DEFAULT or loading state is closed: its dialog is dismissed if
        // showing, then the state becomes hidden, the event fires and viewability is cleared.
        // Other cases are logged and ignored.
        if (webView.getPlacementType() == PLACEMENT_TYPES.interstitial) {

            STATES state = webView.getMraidInterface().getState();
            if (state == STATES.DEFAULT || state == STATES.loading) {

                if (interstitialDialog != null && interstitialDialog.isShowing()) {
                    interstitialDialog.dismiss();
                    interstitialDialog = null;
                }
                webView.getMraidInterface().setState(STATES.hidden);
                webView.getMraidInterface().fireStateChangeEvent(STATES.hidden);
                webView.getMraidInterface().setViewable(false);
            } else {
                LogUtil.addErrorLog("AdView Attempt to close interstitial with state not default, ignored");
            }
        } else {
            LogUtil.addErrorLog("AdView Attempt to close interstitial with wrong placement");
        }
    }

    /**
     * Description, summary and location default to empty strings, while a missing start or end
     * returns an error before any intent is built. The outer catch covers failures while reading
     * the bundle, and the inner one failures while building or launching the intent.
     */
    public String createCalendarEvent(Bundle b) {
        String retval = null;

        String description = "";
        String summary = "";
        String location = "";
        String start = "";
        String end = "";

        try {
            String desc = b
                    .getString(MraidInterface
                            .get_calendar_event_parameters_name(CALENDAR_EVENT_PARAMETERS.description));
            if (desc != null) {
                description = desc;
            }

            String sum = b
                    .getString(MraidInterface
                            .get_calendar_event_parameters_name(CALENDAR_EVENT_PARAMETERS.summary));
            if (sum != null) {
                summary = sum;
            }

            String loc = b
                    .getString(MraidInterface
                            .get_calendar_event_parameters_name(CALENDAR_EVENT_PARAMETERS.location));
            if (loc != null) {
                location = loc;
            }

            String s = b
                    .getString(MraidInterface
                            .get_calendar_event_parameters_name(CALENDAR_EVENT_PARAMETERS.start));
            if (s != null) {
                start = s;
            } else {
                retval = "Missing calendar event start date/time, cannot continue";
                return retval;
            }

            String e = b
                    .getString(MraidInterface
                            .get_calendar_event_parameters_name(CALENDAR_EVENT_PARAMETERS.end));
            if (e != null) {
                end = e;
            } else {
                retval = "Missing calendar event end date/time, cannot continue";
                return retval;
            }

            // Both times start as the current moment so that an event can still be offered when
            // the strings do not parse.
            try {
                // 默认为当前时间 (java.util.Date)
                long startMsecs = new Date().getTime();
                long endMsecs = new Date().getTime();

                try {
                    // The pattern expects a four-digit year, month, day, a literal T, hours and
                    // minutes, then an ISO offset such as +08:00 or Z. Any exception here is only
                    // printed, leaving start and end equal to now, and the method still succeeds.
                    SimpleDateFormat sdfDate = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mmXXX");
                    Date startd = sdfDate.parse(start);
                    Date endd = sdfDate.parse(end);

                    Calendar startCalendar = new GregorianCalendar();
                    startCalendar.setTime(startd);
                    startMsecs = startCalendar.getTimeInMillis();

                    Calendar endCalendar = new GregorianCalendar();
                    endCalendar.setTime(endd);
                    endMsecs = endCalendar.getTimeInMillis();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Intent calintent = null;
                // From Ice Cream Sandwich on, ACTION_INSERT is tried first and replaced by
                // ACTION_EDIT when queryIntentActivities finds no activity for it; older versions
                // go straight to ACTION_EDIT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    calintent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
                    List<ResolveInfo> apps = context.getPackageManager()
                            .queryIntentActivities(calintent,
                                    PackageManager.GET_INTENT_FILTERS);

                    if (apps.size() == 0) {
                        LogUtil.addErrorLog("addcalendar SDK_INT>4.0 没找到ACTION_INSERT 使用 ACTION_EDIT");
                        calintent = new Intent(Intent.ACTION_EDIT);
                    }
                } else {
                    calintent = new Intent(Intent.ACTION_EDIT);
                }
                // The event MIME type is set again here so the ACTION_EDIT fallback intents also
                // carry it.
                calintent.setType("vnd.android.cursor.item/event")
                        .putExtra("beginTime", startMsecs)
                        .putExtra("endTime", endMsecs).putExtra("title", summary)
                        .putExtra("description", description)
                        .putExtra("eventLocation", location);

                // retval is still null at this point, so reaching here reports success to
                // handleMessage, which then fires the calendar-added event with true.
                context.startActivity(calintent);
                return retval;

            } catch (Exception ex) {
                retval = "Error creating calendar: " + ex.getMessage();
                LogUtil.addErrorLog(retval);
                return retval;
            }
        } catch (Exception ex) {
            return "Error getting parameters for calendar event: " + ex.getMessage();
        }
    }

    /**
     * mraid setOrientationProperties interface
     */
    public String setOrientationProperties(Bundle b) {
        // The properties are applied at once only while expanded; otherwise they are dropped.
        if (mraidInterface.getState() == STATES.expanded) {
            return applyOrientationProperties(b);
        }
        return null;
    }

    // EXPAND

    /**
     * 开始 MRAID EXPAND
     */
    public synchronized String expandInternal(Bundle b) {
        // Width and height default to the screen size when absent. useCustomClose is true only for
        // "true", and orientation change is allowed unless the value is "false". A value that
        // fails Integer.parseInt, or any other exception while reading the bundle, gives the
        // generic expand error.
        Integer newwidth = null;
        Integer newheight = null;
        Boolean useCustomClose = null;
        String reference_url = null;

        try {
            String w = b
                    .getString(MraidInterface
                            .get_expandProperties_name(EXPAND_PROPERTIES.width));
            if (w != null) {
                newwidth = Integer.parseInt(w);
            } else {
                newwidth = displayMetrics.widthPixels;
            }

            String h = b
                    .getString(MraidInterface
                            .get_expandProperties_name(EXPAND_PROPERTIES.height));
            if (h != null) {
                newheight = Integer.parseInt(h);
            } else {
                newheight = displayMetrics.heightPixels;
            }

            String useClose = b
                    .getString(MraidInterface
                            .get_expandProperties_name(EXPAND_PROPERTIES.useCustomClose));
            if ((useClose != null) && (useClose.equalsIgnoreCase("true"))) {
                useCustomClose = true;
            } else {
                useCustomClose = false;
            }
            // 屏幕旋转
            String allowChange = b
                    .getString(MraidInterface
                            .get_orientation_properties_name(ORIENTATION_PROPERTIES.allowOrientationChange));
            if ((allowChange != null) && (allowChange.equalsIgnoreCase("false"))) {
                allowOrientationChange = false;
            } else {
                allowOrientationChange = true;
            }

            // FORCE_ORIENTATION_PROPERTIES: none | landscape | portrait
            String force = b
                    .getString(MraidInterface
                            .get_orientation_properties_name(ORIENTATION_PROPERTIES.forceOrientation));
            if (force == null) {
                forceOrientation = FORCE_ORIENTATION_PROPERTIES.none;
            } else {
                forceOrientation = MraidInterface
                        .get_force_orientation_properties__by_name(force);
            }

            // URL get url 2part
            reference_url = b.getString("expand.Url");

        } catch (Exception ex) {
            return "Error: expand: Cannot expand an ad that is not in the current state.";
        }

        // constrain
        if ((newwidth < 0) || (newwidth > displayMetrics.widthPixels)) {
            newwidth = displayMetrics.widthPixels;
        }

        if ((newheight < 0) || (newheight > displayMetrics.heightPixels)) {
            newheight = displayMetrics.heightPixels;
        }

        // The pre-expand orientation is recorded only on the first expand, so a re-expand does not
        // overwrite it with an orientation the expansion itself forced.
        if (mraidInterface.getState() != STATES.expanded)
            originalOrientation = ((Activity) context).getRequestedOrientation();

        AdDialogConfig expandParams = new AdDialogConfig();

        expandParams.backgroundColor = Color.BLACK;
        expandParams.useCustomClose = useCustomClose;
        expandParams.height = newheight;
        expandParams.width = newwidth;

        // The dialog's back action is an ExpandListener built with this handler.
        expandParams.backAction = new ExpandListener(this);

        if (webView.getParent().getParent() instanceof AdView) {
            AdView aw = (AdView) webView.getParent().getParent();
        }

        // State becomes expanded and the event fires before the dialog or the URL thread is
        // started.
        mraidInterface.setState(STATES.expanded);
        mraidInterface.fireStateChangeEvent(STATES.expanded);

        // A missing or empty URL, or the text "undefined", expands the current web view; any other
        // URL takes the two-part path.
        if (reference_url == null || reference_url.length() < 1
                || reference_url.equalsIgnoreCase("undefined")) {
            // NO url 2part
            return showExpandDialog(expandParams);
        } else {
            // 打开 url 2part
            return expandWithUrl(expandParams, reference_url, newwidth,
                    newheight, useCustomClose);
        }
    }


    /**
     * APPLY 设备旋转 MRAID setOrientationProperties
     */
    public synchronized String applyOrientationProperties(Bundle b) {
        // Parses the same two orientation keys with the same defaults as expandInternal, then
        // applies them straight away.
        try {
            String allowChange = b
                    .getString(MraidInterface
                            .get_orientation_properties_name(ORIENTATION_PROPERTIES.allowOrientationChange));
            if ((allowChange != null) && (allowChange.equalsIgnoreCase("false"))) {
                allowOrientationChange = false;
            } else {
                allowOrientationChange = true;
            }

            // FORCE_ORIENTATION_PROPERTIES: none | landscape | portrait
            String force = b
                    .getString(MraidInterface
                            .get_orientation_properties_name(ORIENTATION_PROPERTIES.forceOrientation));
            if (force == null) {
                forceOrientation = FORCE_ORIENTATION_PROPERTIES.none;
            } else {
                forceOrientation = MraidInterface
                        .get_force_orientation_properties__by_name(force);
            }
        } catch (Exception ex) {
            return "Error: expand: Cannot expand an ad that is not in the current state.";
        }
        updateOrientation();
        return null;
    }

    // EXPAND

    /**
     * SHOW MRAID EXPAND
     */
    private String showExpandDialog(AdDialogConfig expandParams) {
        // A dialog already on screen has its config updated, which covers a repeat expand. In both
        // cases updateOrientation applies the orientation fields afterwards.
        if (expandDialog != null && expandDialog.isShowing()) {
            expandDialog.updateConfig(expandParams);
        } else {
            // The layout is saved only when the parent is an AdWebLayout; after a resize the
            // parent is the wrapper, and the earlier saved values are kept.
            if (webView.getParent() instanceof AdWebLayout) {
                // save the original layout
                saveOriginalLayout();
            }
            clearTempWebView();
            // The web view must leave its current parent before WebAdDialog can hold it, and its
            // touch listener is cleared while it is expanded.
            if (webView.getParent() != null)
                ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setOnTouchListener(null);

            if (!(context instanceof Activity)) {
                String msg = "context must instanceof Activity";
                LogUtil.addErrorLog(msg);
                return msg;
            }
            if (((Activity) context).isFinishing()) {
                String msg = "mcontext instanceof Activity is finishing";
                LogUtil.addErrorLog(msg);
                return msg;
            }
            expandDialog = new WebAdDialog(context, webView, expandParams);

            expandDialog.show();
        }
        updateOrientation();
        return null;
    }

    /**
     * Save the original state of the view
     */
    private void saveOriginalLayout() {
        // save the original layout
        if (originalParams == null || originalParent == null) {
            // Captured only when nothing is saved yet. The casts require the AdWebLayout parent to
            // be a RelativeLayout with RelativeLayout params.
            originalParams = (RelativeLayout.LayoutParams) webView
                    .getLayoutParams();
            originalParent = (RelativeLayout) webView.getParent();
            originalTouchListener = webView.getTouchListener();
            webView.getLocationOnScreen(location);
        }
    }

    /**
     * 打开 url 2part
     */
    private String expandWithUrl(AdDialogConfig expandParams,
                                 String reference_url, Integer newwidth, Integer newheight,
                                 Boolean useCustomClose) {
        // Loading the second creative runs on a named background thread given this handler, the
        // URL, the sizes and an error buffer. The method returns null as soon as the thread
        // starts.
        StringBuffer errmess = new StringBuffer();
        Thread expandTwoCreative = new ExpandTwoCreativeThread(this, reference_url, errmess, expandParams, newwidth, newheight, useCustomClose);
        expandTwoCreative.setName("[AdSizeUtilities] expandTwoCreative");
        expandTwoCreative.start();
        return null;
    }


    /**
     * 处理手机旋转 updateOrientation
     */
    final void updateOrientation() {
        LogUtil.addLog("updateOrientation");
        // Orientation can only be requested from an Activity, so any other context leaves it
        // unchanged.
        if (!(context instanceof Activity)) {
            return;
        }

        try {
            ComponentName name = ((Activity) context).getComponentName();
            ActivityInfo activityInfo = ((Activity) context).getPackageManager()
                    .getActivityInfo(name, PackageManager.GET_META_DATA);
            LogUtil.addLog("config orientation = "
                    + activityInfo.screenOrientation);
            // When the Activity's manifest declares an orientation other than unspecified or
            // sensor, the host's choice wins and nothing is changed. A NameNotFoundException is
            // ignored and the method carries on.
            if (activityInfo.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    && activityInfo.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                LogUtil.addLog("开发者不允许转屏");
                return;
            }
        } catch (NameNotFoundException e) {
        }

        LogUtil.addLog("expandForceOrientation == "
                + forceOrientation.toString());

        // A forced portrait or landscape is applied first; in that case the else branch below adds
        // nothing, so the forced value stays.
        switch (forceOrientation) {
            case portrait:
                ((Activity) context)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case landscape:
                ((Activity) context)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case none:
                break;
        }

        // With change allowed and nothing forced the sensor decides. With change refused and
        // nothing forced, the current configuration is locked: a device in landscape gets
        // SCREEN_ORIENTATION_LANDSCAPE, and an undefined configuration gets NOSENSOR.
        if (allowOrientationChange && forceOrientation == FORCE_ORIENTATION_PROPERTIES.none) {
            ((Activity) context)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            // orientation changes not allowed and nothing forced: lock the current orientation
            if (forceOrientation == FORCE_ORIENTATION_PROPERTIES.none) {
                switch (((Activity) context).getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        ((Activity) context)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        ((Activity) context)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    default:
                        ((Activity) context)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                        break;
                }
            }
        }

    }

    /**
     * VALIDATE MRAID RESIZE
     */
    private String validateResize(int newwidth, int newheight,
                                  String customclosepositionstring, int offsetx, int offsety,
                                  boolean allowoffscreenbool) {
        // Sizes arrive here already scaled to pixels by resizeInternal. Only the two sizes are
        // checked; position is settled later in performResize.
        String errmess = null;

        int adjustedwidth = newwidth;
        int adjustedheight = newheight;

        // constrain to screen size
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // On a 1080x1920 screen a request of 1200x300 is refused here, since one dimension is over
        // the screen size.
        if (adjustedwidth > screenWidth || adjustedheight > screenHeight) {
            errmess = "Resize to larger than screen size not allowed";
            return errmess;
        }

        // The smallest allowed side is the scaled close-control size, so the close button always
        // fits inside the resized ad.
        int minSize = AdUtil.multiplyRounded(closeButtonSize, webView.getScale());
        if (adjustedwidth < minSize || adjustedheight < minSize) {
            errmess = "Resize must be large enough for close control.";
            return errmess;
        }
        return null;
    }

    /**
     * RelativeLayout.LayoutParams 根据 pos
     */
    private LayoutParams createCloseButtonParams(String pos) {
        // The button is a square of the scaled close size. Its placement rules come from the named
        // position, and any enum value not listed falls back to top-right.
        LayoutParams rlp = new RelativeLayout.LayoutParams(
                AdUtil.multiplyRounded(closeButtonSize, webView.getScale()),
                AdUtil.multiplyRounded(closeButtonSize, webView.getScale()));

        switch (MraidInterface.get_RESIZE_CUSTOM_CLOSE_POSITION_by_name(pos)) {
            case top_left:
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
            case top_center:
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                break;
            case top_right:
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
            case center:
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                break;
            case bottom_left:
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            case bottom_right:
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            case bottom_center:
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            default:
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
        }
        return rlp;
    }

    /**
     * 创建关闭按钮
     */
    private Button createCloseButton(String pos) {
        // A transparent, textless button that acts as the tap area for closing; clicks go to a
        // CloseClickListener holding this handler. The minimum sizes use the unscaled value, while
        // the layout params use the scaled one.
        Button closeButton = new Button(context);
        closeButton.setMinimumHeight(closeButtonSize);
        closeButton.setMinimumWidth(closeButtonSize);
        closeButton.setText("");
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setLayoutParams(createCloseButtonParams(pos));
        closeButton.setOnClickListener(new CloseClickListener(this));
        return closeButton;
    }

    /**
     * VALIDATE MRAID RESIZE and call performResize
     */
    public synchronized String resizeInternal(Bundle b) {
        // Width and height are required and offsets default to 0, all converted through the web
        // view scale. The close position defaults to top-right and allowOffscreen is true unless
        // the value is "false". Any parse failure returns the generic resize error before
        // validation runs.
        String retval = null;

        Integer newwidth = null;
        Integer newheight = null;
        String customclosepositionstring = null;
        Integer offsetx = null;
        Integer offsety = null;
        Boolean allowoffscreenbool = null;

        try {
            // MRAID handling
            String w = b
                    .getString(MraidInterface
                            .get_resize_properties_name(RESIZE_PROPERTIES.width));
            if (w != null) {
                newwidth = AdUtil
                        .multiplyRounded(Integer.parseInt(w), webView.getScale());
            } else {
                return "Error: resize: Cannot resize an ad that is not in the current state.";
            }

            String h = b
                    .getString(MraidInterface
                            .get_resize_properties_name(RESIZE_PROPERTIES.height));
            if (h != null) {
                newheight = AdUtil.multiplyRounded(Integer.parseInt(h), webView.getScale());
            } else {
                return "Error: resize: Cannot resize an ad that is not in the current state.";
            }

            customclosepositionstring = b
                    .getString(MraidInterface
                            .get_resize_properties_name(RESIZE_PROPERTIES.customClosePosition));
            if (customclosepositionstring == null) {
                customclosepositionstring = MraidInterface
                        .get_resize_custom_close_position_name(RESIZE_CUSTOM_CLOSE_POSITION.top_right);
            }

            String offx = b
                    .getString(MraidInterface
                            .get_resize_properties_name(RESIZE_PROPERTIES.offsetX));
            if (offx != null) {
                offsetx = AdUtil.multiplyRounded(Integer.parseInt(offx), webView.getScale());
            } else {
                offsetx = 0;
            }

            String offy = b
                    .getString(MraidInterface
                            .get_resize_properties_name(RESIZE_PROPERTIES.offsetY));
            if (offy != null) {
                offsety = AdUtil.multiplyRounded(Integer.parseInt(offy), webView.getScale());
            } else {
                offsety = 0;
            }

            String allowoffscreen = b
                    .getString(MraidInterface
                            .get_resize_properties_name(RESIZE_PROPERTIES.allowOffscreen));
            if ((allowoffscreen != null) && (allowoffscreen.equalsIgnoreCase("false"))) {
                allowoffscreenbool = false;
            } else {
                allowoffscreenbool = true;
            }
        } catch (Exception ex) {
            return "Error: resize: Cannot resize an ad that is not in the current state.";
        }

        // Validation must pass before performResize, which changes state and rearranges views.
        retval = validateResize(newwidth, newheight, customclosepositionstring,
                offsetx, offsety, allowoffscreenbool);

        if (retval != null)
            return retval;

        retval = performResize(newwidth, newheight, customclosepositionstring,
                offsetx, offsety, allowoffscreenbool);

        return retval;
    }

    /**
     * HANDLING MRAID RESIZE
     */
    private String performResize(int newwidth, int newheight,
                                 String customclosepositionstring, int offsetx, int offsety,
                                 boolean allowoffscreenbool) {
        // The target is the web view's current screen position plus the offsets, clamped to the
        // usable area below the visible frame's top.
        LogUtil.addLog(newwidth + "," + newheight + "," + offsetx + ","
                + offsety + "," + customclosepositionstring);
        if (webView.getParent() instanceof AdWebLayout) {
            // save the original layout
            saveOriginalLayout();
        }
        int[] lc = new int[2];
        webView.getLocationOnScreen(lc);
        int offscreenX = lc[0] + offsetx;
        int offscreenY = lc[1] + offsety;
        context.getResources().getDisplayMetrics();
        // visible frame top gives the status bar height
        Rect rectangle = new Rect();
        // When the context is not an Activity the rectangle stays empty, so top is 0 and the full
        // display height counts as usable.
        if (context instanceof Activity)
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int contentViewTop = rectangle.top;
        int left = 0;
        int top = contentViewTop;
        int right = displayMetrics.widthPixels;
        int bottom = displayMetrics.heightPixels - contentViewTop;
        int usablewidth = right - left;
        int usableheight = bottom;

        int x = offscreenX;
        int y = offscreenY;
        // Sizes larger than the usable area are cut to it before the position is adjusted.
        if (newwidth > usablewidth) {
            newwidth = usablewidth;
        }
        if (newheight > usableheight) {
            newheight = usableheight;
        }

        // allowOffscreen is not applied: the ad is always moved back on screen
        if (x < left) {
            x = left;
        } else if (x + newwidth > right) {
            // left is 0, so the shift is x plus width minus right: with right 1080, x 900 and
            // width 300 the difference is 120 and x becomes 780, putting the right edge at 1080.
            int difference = x + newwidth - left - right;
            x -= difference;
        }
        if (y < top) {
            y = top;
        } else if (y + newheight > bottom) {
            // With top 60 on a 1920-high display, bottom is 1860. For y 1700 and height 300 the
            // difference is 1700+300-60-1860 = 80, so y becomes 1620.
            int difference = y + newheight - top - bottom;
            y -= difference;
        }

        // firing event
        webView.getMraidInterface().fireSizeChangeEvent(newwidth, newheight);
        webView.getMraidInterface().setState(STATES.resized);
        webView.getMraidInterface().fireStateChangeEvent(STATES.resized);

        // 初始化layout
        ViewGroup vg = (ViewGroup) webView.getParent();
        // lp重新设置webView
        LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The left and top margins place the resized ad at the computed x and y, and width and
        // height set its size.
        lp.setMargins(x, y, Integer.MIN_VALUE,
                Integer.MIN_VALUE);
        lp.width = newwidth;
        lp.height = newheight;
        if (webView.isTransparent()) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }

        // On a repeat resize the web view's parent is the wrapper built below, so only the
        // wrapper's params change and the close button is recreated at the new position.
        if (!(vg instanceof AdWebLayout)) {
            // modify layout
            vg.setLayoutParams(lp);
            vg.requestLayout();
            webView.requestLayout();

            if (wrapperLayout != null) { //resize again
                wrapperLayout.removeView(closeButton);
                //custom close
                closeButton = createCloseButton(customclosepositionstring);
                wrapperLayout.addView(closeButton);
            }
        } else {
            // First resize: a full-window expandLayout holds the wrapper, which is positioned by
            // lp and contains the web view filling it plus the close button.
            expandLayout = new RelativeLayout(context);
            ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            expandLayout.setLayoutParams(lp2);
            vg.removeView(webView);
            webView.setOnTouchListener(null);
            wrapperLayout = new RelativeLayout(context); //webview and closebtn
            wrapperLayout.setLayoutParams(lp);
            expandLayout.addView(wrapperLayout);
            LayoutParams wp = new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            webView.setLayoutParams(wp);
            wrapperLayout.addView(webView);
            closeButton = createCloseButton(customclosepositionstring);
            wrapperLayout.addView(closeButton);

            // move the decor view's first child into expandLayout, which takes its place
            decorView = (ViewGroup) ((Activity) context).getWindow()
                    .getDecorView();
            originalIndex = 0;
            originalView = decorView.getChildAt(originalIndex);
            ViewGroup parent = (ViewGroup) originalView.getParent();
            // A view can have only one parent, so it is removed from the decor view before
            // expandLayout adopts it.
            parent.removeView(originalView);
            expandLayout.addView(originalView);
            decorView.addView(expandLayout, originalIndex);
            // Front ordering puts the wrapper above the app content and the close button above the
            // web view, so taps reach the button.
            expandLayout.bringChildToFront(wrapperLayout);
            wrapperLayout.bringChildToFront(closeButton);
            webView.requestLayout();
            expandLayout.requestLayout();
            webView.requestFocus();
        }
        return null;
    }

    /**
     * Restore
     */
    public synchronized void restoreDecorView() {
        // Puts the moved child back at its saved index and clears both fields, so a second call
        // does nothing.
        if (decorView != null && originalView != null) {
            ViewGroup vg = (ViewGroup) originalView.getParent();
            vg.removeView(originalView);
            decorView.addView(originalView, originalIndex);
            originalView = null;
            decorView = null;
        }
    }

    /**
     * EXPAND dialog Close
     */
    public synchronized void closeExpandDialog() {
        // Dismisses only a showing dialog. The requested orientation saved by expandInternal is
        // restored only in that case, so a dialog already dismissed elsewhere leaves the
        // orientation as it was.
        if (expandDialog != null && expandDialog.isShowing()) {
            expandDialog.dismiss();
            expandDialog = null;

            // reset requested orientation
            if (context instanceof Activity)
                ((Activity) context).setRequestedOrientation(originalOrientation);
        }
    }

    /**
     * Clear the temporary web view
     */
    public synchronized void clearTempWebView() {
        // Called before a fresh expand dialog is created, so it drops any earlier temporary web
        // view.
        tempWebView = null;
    }
}
