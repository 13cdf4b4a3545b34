/*
 * Shows and hides fullscreen video that a page in the FcmsBrowser asks for. onShowCustomView hides
 * the action bar and tries, by reflection, to read a video Uri from the supplied view. With a Uri,
 * the file plays in a native VideoView inflated into the activity root while the WebView is paused
 * and hidden. Without one, the web-supplied view goes into a reused container in the drawer, with
 * landscape forced and immersive flags set. onHideCustomView undoes whichever path ran, chosen by
 * isNative; the MediaPlayer callbacks start playback when prepared and hide the view on completion
 * or error.
 */
package de.pelsavia.framework.module.mainbrowser.layout;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebChromeClient;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

import java.lang.reflect.Field;

public class MainWebChromeClient extends BaseWebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    private FcmsBrowser webView;
    private View videoView;
    private ViewGroup videoContainer;
    private ActionBar actionBar;
    private boolean isFullScreen;
    /**
     * Kept from onShowCustomView; both teardown paths call onCustomViewHidden on it so the WebView
     * learns the custom view is gone.
     */
    private WebChromeClient.CustomViewCallback callback;
    /**
     * True only while the native VideoView path is active; onHideCustomView uses it to pick the
     * teardown.
     */
    private boolean isNative;
    private VideoView video;
    private Button fullScreenCloser = null;
    private ViewGroup root;

    public MainWebChromeClient(FcmsBrowser webView)
    {
        super(webView.getContext());

        this.isNative = false;
        this.isFullScreen = false;
        this.webView = webView;
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {

        getLogger().debug("onShowCustomView()");

        try
        {
            if(webView == null)
            {
                getLogger().panic("Es wurde keine WebView gesetzt");
                return;
            }
            isFullScreen = true;
            this.callback = callback;
            // Needs an AppCompatActivity context; any other type throws ClassCastException,
            // handled by the catch below.
            AppCompatActivity activity = (AppCompatActivity) webView.getContext();

            actionBar = activity.getSupportActionBar();
            showActionBar(false);

            root = BaseActivity.getRoot(activity);
            // Versuche den Videopfad per Reflection zu erhalten

            Uri vUri = getVideoUrl(view);
            if (vUri == null)
            {
                isNative = false;

                super.onShowCustomView(view, callback);
                videoView = view;
                // Inflated once and reused; onHideCustomView empties and detaches it but keeps the
                // reference.
                if (videoContainer == null) {
                    videoContainer = (ViewGroup) LayoutInflater.from(view.getContext()).inflate(R.layout.video_html, null);
                }

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                videoContainer.addView(videoView);
                ViewGroup drawer = activity.findViewById(R.id.drawer);
                drawer.addView(videoContainer);
                videoContainer.setVisibility(View.VISIBLE);
                videoView.requestFocus();

                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            } else {
                getLogger().error("Uri " + vUri);
                showNativeVideoView(activity, vUri);
            }
        }
        catch (Exception e)
        {
            getLogger().panic(e + "Die View war eine " + view);
            // Undoes what ran before the failure: the action bar and fullscreen state come back and
            // the page learns that no custom view is shown.
            onHideCustomView();
        }
    }

    private void showNativeVideoView(Activity activity, Uri vUri)
    {
        isNative = true;
        // With root as parent, inflate attaches video_native to it, so its views are found through
        // root and closeVideoView later removes videoWrapper from it.
        LayoutInflater.from(activity).inflate(R.layout.video_native, root);

        video = root.findViewById(R.id.video);

        // Klicks auf den Container abfangen
        RelativeLayout container = root.findViewById(R.id.videoWrapper);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        video.setVideoURI(vUri);

        MediaController mc = new MediaController(activity);
        video.setMediaController(mc);
        mc.setAnchorView(video);
        video.requestFocus();
        // This object is every listener: onPrepared starts playback, onCompletion and onError
        // reset the player and hide the view.
        video.setOnPreparedListener(this);
        video.setOnErrorListener(this);
        video.setOnCompletionListener(this);

        fullScreenCloser = root.findViewById(R.id.videoClose);
        fullScreenCloser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isNative is true here, so onHideCustomView routes this click to closeVideoView.
                onHideCustomView();
            }
        });

        // Supress manipulation of webView while we are playing native video
        webView.onPause();
        webView.setVisibility(View.INVISIBLE);
    }

    private void closeVideoView()
    {
        getLogger().debug("closeVideoView");

        try
        {
            View container = root.findViewById(R.id.videoWrapper);
            root.removeView(container);
        } catch (Exception e) {
            getLogger().error(e);
        } finally {

            // Runs even when removing the wrapper failed: action bar back, WebView notified,
            // resumed and shown, then the native-path state cleared so the next show starts fresh.
            showActionBar(true);
            callback.onCustomViewHidden();

            webView.onResume();
            webView.setVisibility(View.VISIBLE);

            isNative = false;
            video = null;
            fullScreenCloser = null;
            root = null;
        }
    }

    /**
     * The focused child of the view is read as
     * android.webkit.HTML5VideoFullScreen$VideoSurfaceView; its this$0 field gives the enclosing
     * object, whose type's superclass declares mUri. Where the class or fields are absent the
     * listed exceptions are logged, and the null result selects the web-view path.
     */
    private Uri getVideoUrl(View view)
    {
        try
        {
            FrameLayout frameLayout = (FrameLayout) view;
            Class<?> videoSurfaceViewClass = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView");
            Field this0Field = videoSurfaceViewClass.getDeclaredField("this$0");
            this0Field.setAccessible(true);
            Object h5VideoView = this0Field.get(frameLayout.getFocusedChild());
            Field mUriField = this0Field.getType().getSuperclass().getDeclaredField("mUri");
            mUriField.setAccessible(true);

            return (Uri) mUriField.get(h5VideoView);
        }catch (ClassNotFoundException |NoSuchFieldException |IllegalAccessException |NullPointerException |IllegalArgumentException e)
        {
            getLogger().error(e);
        }
        return null;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
    {
        // The requested orientation is ignored; both overloads behave alike.
        this.onShowCustomView(view, callback);
    }

    public void onHideCustomView()
    {
        getLogger().debug("onHideCustomView()");

        try
        {
            isFullScreen = false;
            AppCompatActivity owningActivity = (AppCompatActivity) webView.getContext();
            // Orientation returns to sensor-driven before either teardown, including the early
            // return when no callback is held.
            owningActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            (new UiHelperClass()).setOrientation(owningActivity);

            if(isNative) {
                closeVideoView();
            } else {
                if (callback == null) {
                    getLogger().panic("Wir haben keine callback-Referenz");
                    return;
                }


                if (videoContainer != null) {
                    // Clears the immersive flags set in onShowCustomView before the container is
                    // emptied and detached.
                    owningActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    videoContainer.removeAllViews();
                    if (videoContainer.getParent() != null) {
                        ((ViewGroup) videoContainer.getParent()).removeView(videoContainer);
                    }
                    videoContainer.setVisibility(View.GONE);
                }


                callback.onCustomViewHidden();

                showActionBar(true);
            }
        }
        catch (Exception e)
        {
            getLogger().error(e);
        }
    }

    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        getLogger().debug("onError");
        mediaPlayer.reset();
        onHideCustomView();

        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and hide the view a second time.
        return true;
    }

    public void onCompletion(MediaPlayer mediaPlayer)
    {
        getLogger().debug("onCompletion");

        mediaPlayer.reset();
        onHideCustomView();
    }

    public void onPrepared(MediaPlayer mediaPlayer)
    {
        getLogger().debug("onPrepared");

        // Starts the VideoView rather than the passed player; video is assigned in
        // showNativeVideoView before the listeners are attached.
        video.start();
    }

    private void showActionBar(boolean show)
    {
        // Does nothing when the activity had no support action bar.
        if (actionBar != null) {
            if (show) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    public boolean isFullScreen()
    {
        return isFullScreen;
    }
}
