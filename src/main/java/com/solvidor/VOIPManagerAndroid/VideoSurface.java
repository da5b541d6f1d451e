/*
 * Shows the two sides of a WebRTC video call inside one RelativeLayout. The remote
 * SurfaceViewRenderer fills a centred, bottom-aligned area sized to the remote frame's aspect
 * ratio. The local camera renderer sits either in that same main area, when no remote video is on,
 * or in a small top-right picture-in-picture viewfinder surrounded by a rounded, padded
 * FrameLayout border. Callers first hand in EGL bases, which initialise and attach the renderers.
 * They then take the two VideoSink proxies, and start, stop, connect or disconnect the streams.
 * Most public calls post their view work to a shared main-thread Handler and update the isLocalOn
 * and isRemoteOn flags there. Window attach, detach, pause and resume release, recreate, pause or
 * re-target the renderers, and work on the surface fields is guarded by one lock object.
 */
package com.solvidor.VOIPManagerAndroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * The intended child order is the remote renderer first, then the border FrameLayout, then the
 * local renderer. Later children draw above earlier ones, so the viewfinder border and the local
 * preview appear over the remote video.
 */
public class VideoSurface extends RelativeLayout {

    /**
     * A single static handler on the main looper is shared by every instance. Runnables posted
     * through it run on the UI thread in posting order, so a stop posted before a start is applied
     * first.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The application context is used rather than the caller's, and every renderer, frame and
     * TextView created here is built from it.
     */
    private final Context context;
    /**
     * These orientation values are compared with % 180 == 90 to decide whether width and height
     * swap, so they are expected to be degree multiples of 90. Both start at 0.
     */
    private int currentOrientation;
    private int currentRemoteOrientation;
    /**
     * The proxies are final, so the VideoSink handed out once stays valid while the renderer
     * behind it is swapped, released or recreated.
     */
    private final ProxyRenderer localProxyRenderer = new ProxyRenderer("Local");
    private final ProxyRenderer remoteProxyRenderer = new ProxyRenderer("Remote");
    private SurfaceViewRenderer localGLSurface;
    private SurfaceViewRenderer remoteGLSurface;
    private boolean isBackCamera;
    private boolean isRemoteBackCamera;
    private boolean isEvo;
    /**
     * This guards reads and replacement of localGLSurface and remoteGLSurface across the posted
     * runnables, the background scale task and the lifecycle callbacks. The locking is reentrant,
     * so methods that already hold it can call updateViewOrientation.
     */
    private final Object lock = new Object();
    protected int localFrameWidth = 0;
    protected int localFrameHeight = 0;
    /**
     * The full view size is the bounding box for fitting both the remote video and the main local
     * video, and the base for the viewfinder's default size and area share.
     */
    protected final int localViewWidth = VoXIPDefaultsInternal.localVideoViewWidth;
    private final int localViewHeight = VoXIPDefaultsInternal.localVideoViewHeight;

    // variables needed to support the proper display of views
    private int remoteWidth;
    /**
     * The remote frame size starts at 240x320 until onRemoteCodecChange reports a real size. It
     * feeds the stats text and the aspect-ratio fitting of the remote view.
     */
    private int remoteHeight;
    private AttributeSet attributeSet;
    /**
     * Height in pixels of the caller's toolbar. A full-size view that fits above it gets this as
     * its bottom margin.
     */
    private int toolBarHeight = 70;
    /**
     * Only one of viewFinderYOffset and viewFinderBottom is in effect. When viewFinderBottom is
     * non-zero the viewfinder is placed above that line, and otherwise it is placed below
     * viewFinderYOffset.
     */
    protected int viewFinderYOffset = 0;
    protected int viewFinderBottom = 0;
    protected int viewMargin;
    /**
     * Chooses whether the next refreshCameraSurface shrinks or grows the local height by one
     * pixel. setMainLocalViewSizeByRemoteScreenSize resets it to true.
     */
    private boolean heightToggle = true;
    /**
     * One shared 1x1 params object, pinned to the top-right corner, used for views that are hidden
     * or parked. The local renderer, the border frame and the remote renderer may all hold this
     * same instance.
     */
    private RelativeLayout.LayoutParams localLayoutParams;
    protected FrameLayout localSurfaceLayout;

    private EglBase globalEglBase;

    /**
     * The constructor only creates the two renderers and sets defaults. Neither renderer is
     * initialised or added as a child until its EGL base arrives through setLocalSurfaceEglBase or
     * setRemoteSurfaceEglBase.
     */
    public VideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);

        VoXIPLogger.LogScopeEnter();

        VoXIPLogger.LogDebug( "VideoSurface const");
        this.context = context.getApplicationContext();
        currentOrientation = 0;
        currentRemoteOrientation = 0;
        isBackCamera = false;
        isRemoteBackCamera = false;
        isEvo = false;
        remoteWidth  = 240;
        remoteHeight = 320;

        /* init other views */
        localGLSurface = new SurfaceViewRenderer(this.context);
        // The media-overlay Z order puts the local SurfaceView's surface above the remote one,
        // which keeps the picture-in-picture visible over the remote video.
        localGLSurface.setZOrderMediaOverlay(true);
        localGLSurface.setVisibility(INVISIBLE);
        remoteGLSurface = new SurfaceViewRenderer(this.context);

        attributeSet = attrs;

        // Starting at 1x1 means every view added with these params takes up effectively no space
        // until a sizing method gives it real params.
        localLayoutParams = new RelativeLayout.LayoutParams(1, 1);

        localLayoutParams.addRule(
                RelativeLayout.ALIGN_PARENT_TOP);
        localLayoutParams.addRule(
                RelativeLayout.ALIGN_PARENT_RIGHT);
        localLayoutParams.setMargins(0, 0, 0, 0);

        setBackgroundColor(Color.BLACK);

        // Both streams start off. These flags are later flipped only inside posted runnables, so
        // they change on the UI thread some time after the public call returns.
        isLocalOn = false;
        isRemoteOn = false;
        VoXIPLogger.LogScopeExit();
    }

    /**
     * When these flags are true, onAttachedToWindow and onResume restart the matching stream, and
     * the sizing code chooses between picture-in-picture and full-size placement.
     */
    protected boolean isLocalOn;
    protected boolean isRemoteOn;

    private EglBase localEglBase;
    private EglBase remoteEglBase;
    /**
     * A value of -1 means no channel is connected. The remote proxy is re-targeted only when this
     * holds another value.
     */
    private int channelId = -1;
    private int localTagOne = 0x03e8;
    private int localTagTwo = 0x03e9;
    protected int sharedTag = 1002;
    private int remoteTagOne = 0x07d0;
    private int remoteTagTwo = 0x07d1;
    /**
     * A value of -1 means no camera is active. It is set by the posted start and stop runnables
     * and is used to decide whether the local proxy should feed the local renderer.
     */
    private int currentCameraId = -1;
    /**
     * These flags become true once the matching renderer has been initialised with its EGL context
     * and added to the layout.
     */
    private boolean localSurfaceReady = false;
    private boolean remoteSurfaceReady = false;

    /**
     * Both stats views are created lazily on their first update and stay as children from then on.
     * stopRemoteSurface only hides them.
     */
    private TextView videoStatsView = null;
    private TextView audioStatsView = null;

    /**
     * Carries an EGL base from a non-UI thread to the main thread, then runs the same
     * store-and-setup steps that the set*SurfaceEglBase methods run directly when already on the
     * UI thread.
     */
    private class SetSurfaceRunnable implements Runnable{
        private boolean isLocal;
        private EglBase eglBase;

        SetSurfaceRunnable(EglBase eglBase, boolean isLocal) {
            this.isLocal = isLocal;
            this.eglBase = eglBase;
        }

        public void run() {
            if(isLocal) {
                localEglBase = eglBase;
                setupLocalSurface();
            } else {
                remoteEglBase = eglBase;
                setupRemoteSurface();
            }
        }
    }

    /**
     * Initialises the local renderer with the local EGL context and adds the border frame and then
     * the renderer above it, both at 1x1. It computes the density-based padding, margin and corner
     * radius for the frame and finally sizes the local view to full size. It returns early, doing
     * nothing, if either the EGL base or the renderer is null.
     */
    private void setupLocalSurface() {
            VoXIPLogger.LogScopeEnter();
            if(localEglBase == null) {
                VoXIPLogger.LogError("mEglBaseLocal null");
                return;
            }

            if(localGLSurface == null) {
                VoXIPLogger.LogWarn("mLocalGLSurface null");
                return;
            }

            //setup local render
            localGLSurface.init(localEglBase.getEglBaseContext(), null);

            // initialize border frame
            localSurfaceLayout = new FrameLayout(context, attributeSet);
            VoXIPLogger.LogDebug("mLocalSurfaceLayout=" + localSurfaceLayout);
            // The frame is added before the renderer so that the renderer can be inserted directly
            // after it and draw on top of the border.
            addView(localSurfaceLayout, localLayoutParams);

            // initialize video frame
            if (localGLSurface!= null) {
                localGLSurface.setZOrderMediaOverlay(true);
                // Inserting at the frame's index + 1 keeps the local video immediately above its
                // border, even if the remote renderer was added earlier.
                addView(localGLSurface, indexOfChild(localSurfaceLayout) + 1, localLayoutParams);

                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // Dips are converted to pixels with rounding. For example, at density 2.625 the
                // padding is (int)(5.25 + 0.5) = 5 px and the margin is (int)(26.25 + 0.5) = 26
                // px.
                int localSurfacePaddingPx = (int)(2 * dm.density + 0.5f);
                viewMargin        = (int)(10 * dm.density + 0.5f);
                // With the offset equal to the margin, the default viewfinder top margin becomes
                // twice the margin, for example 52 px at density 2.625.
                viewFinderYOffset = viewMargin;

                final float radius = 3.0f * dm.density;
                float[] radii = {radius, radius , radius, radius,
                        radius, radius, radius, radius};

                ShapeDrawable localSurfaceFrame = new ShapeDrawable();
                // RoundRectShape takes eight values, an x and y radius for each of the four
                // corners. Passing no inset rect gives a solid rounded fill that shows only around
                // the padded edge of the frame.
                localSurfaceFrame.setShape(new RoundRectShape(radii, null, null));
                // Light grey, partly transparent
                localSurfaceFrame.getPaint().setColor(0xB2EBEBEB);
                // The padding is the border width visible around the viewfinder, because the frame
                // is later made 2 * padding larger than the local renderer.
                localSurfaceFrame.setPadding(localSurfacePaddingPx,
                        localSurfacePaddingPx,
                        localSurfacePaddingPx,
                        localSurfacePaddingPx);
                localSurfaceLayout.setBackgroundDrawable(localSurfaceFrame);

                // Without remote video the local preview is shown at main size. This call also
                // puts the frame back to 1x1, so the border is hidden.
                setMainLocalViewSizeByRemoteScreenSize();
                localSurfaceReady = true;
            }
        VoXIPLogger.LogScopeExit();
    }

    /**
     * A null base is logged and ignored. On the UI thread the surface is set up at once; from any
     * other thread the work is posted, so the local view exists only after the main looper runs
     * it.
     */
    public void setLocalSurfaceEglBase(EglBase eglBase) {
        if(eglBase == null) {
            VoXIPLogger.LogError("eglBase null");
            return;
        }

        VoXIPLogger.LogScopeEnter(eglBase.toString());
        Thread thread = Thread.currentThread();
        if (thread == Looper.getMainLooper().getThread()) {
            localEglBase = eglBase;
            setupLocalSurface();
        }
        else {
            SetSurfaceRunnable r = new SetSurfaceRunnable(eglBase, true);
            mainHandler.post(r);
        }
    }

    /**
     * Initialises the remote renderer with the remote EGL context and adds it at the border
     * frame's index, which places it below the frame and the local renderer. Like the local setup,
     * it returns early if the EGL base or the renderer is null.
     */
    private void setupRemoteSurface() {
            VoXIPLogger.LogScopeEnter();
            if(remoteEglBase == null) {
                VoXIPLogger.LogError("mEglBaseRemote null");
                return;
            }

            if(remoteGLSurface == null) {
                VoXIPLogger.LogWarn("mRemoteSurface null");
                return;
            }

            //setup remote render
            remoteGLSurface.init(remoteEglBase.getEglBaseContext(), null);
            // If the frame does not exist yet, indexOfChild returns -1 and addView appends the
            // renderer at the end. The local frame and renderer added later are appended after it,
            // so the remote view still ends up underneath them.
            addView(remoteGLSurface, indexOfChild(localSurfaceLayout), localLayoutParams);
            remoteSurfaceReady = true;
        VoXIPLogger.LogScopeExit();
    }

    public void setRemoteSurfaceEglBase(EglBase eglBase) {
        if(eglBase == null) {
            VoXIPLogger.LogError("eglBase null");
            return;
        }

        VoXIPLogger.LogScopeEnter(eglBase.toString());
        Thread thread = Thread.currentThread();
        if (thread == Looper.getMainLooper().getThread()) {
            remoteEglBase = eglBase;
            setupRemoteSurface();
        }
        else {
            SetSurfaceRunnable r = new SetSurfaceRunnable(eglBase, false);
            mainHandler.post(r);
        }
    }

    /**
     * A null base is logged and ignored. Otherwise the base is only stored here, without touching
     * any view.
     */
    public void setGlobalEglBase(EglBase eglBase) {
        if(eglBase == null) {
            VoXIPLogger.LogError("eglBase null");
            return;
        }

        VoXIPLogger.LogScopeEnter(eglBase.toString());

        globalEglBase = eglBase;
    }

    /**
     * Frames sent to this sink are dropped until startCameraSurface, refreshCameraSurface or
     * onResume points it at the local renderer.
     */
    public VideoSink GetLocalVideoRendererCallbacks() {
        return localProxyRenderer;
    }

    public VideoSink GetRemoteVideoRendererCallbacks(){
        return remoteProxyRenderer;
    }

    /**
     * Releases both renderers and clears the fields. The null checks elsewhere then skip surface
     * work until onAttachedToWindow creates new renderers.
     */
    public void Release() {
        VoXIPLogger.LogDebug("called");
        if(localGLSurface != null) {
            localGLSurface.release();
            localGLSurface = null;
        }

        if(remoteGLSurface != null) {
            remoteGLSurface.release();
            remoteGLSurface = null;
        }
    }

    public SurfaceView getRemoteSurface(){
        return remoteGLSurface;
    }

    /**
     * isEvo and isBackCamera are stored at once on the caller's thread. Turning the preview on,
     * attaching the proxy and choosing full or picture-in-picture size happen later in the posted
     * runnable.
     */
    public void startCameraSurface(
            final int cameraId,
            final boolean isBackCamera,
            final boolean isEvo)
    {
        VoXIPDefaultsInternal.Logi("VideoSurface",
                "VideoSurface::startCameraSurface Begin - cameraId: "
                        + cameraId + ", isBackCamera: " + isBackCamera + ", isEvo: " + isEvo);
        this.isEvo = isEvo;
        this.isBackCamera = isBackCamera;

        Runnable r = new Runnable() {
            public void run() {
            VoXIPDefaultsInternal.Logi("VideoSurface",
                    "VideoSurface::startCameraSurface::run cameraId = " + cameraId);
            isLocalOn = true;
            currentCameraId = cameraId;

            synchronized (lock) {
                VoXIPDefaultsInternal.Logi("VideoSurface",
                        "VideoSurface::startCameraSurface after lock surface = " + localGLSurface);
                if (localGLSurface != null) {
                    localGLSurface.setVisibility(View.VISIBLE);

                    // currentCameraId was just set to the argument, so a caller passing -1 marks
                    // the preview as on but leaves the local proxy unattached.
                    if (currentCameraId != -1) {
                        localProxyRenderer.setTarget(localGLSurface);
                    }

                    // With remote video already showing, the local preview becomes the small
                    // viewfinder; otherwise it fills the main area.
                    if (isRemoteOn){
                        setViewFinderLocalViewSizeByRemoteScreenSize();
                    } else {
                        setMainLocalViewSizeByRemoteScreenSize();
                    }
                }
            }
            }
        };

        mainHandler.post(r);
        VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::startCameraSurface End");
    }

    /**
     * The channel id is recorded and the remote proxy is attached on the UI thread. A channel id
     * of -1 records "no channel" and leaves the proxy's current target unchanged.
     */
    public void connectChannelToRemoteRenderer(final int channelId) {
        VoXIPLogger.LogScopeEnter("channelId", Integer.toString(channelId));
        Runnable r = new Runnable() {
            public void run() {
                // VideoSurface.this is needed because the parameter shadows the field. In the
                // check below, the bare name refers to the final parameter.
                VideoSurface.this.channelId = channelId;
                synchronized (lock) {
                    if (remoteGLSurface != null) {
                        if (channelId != -1) {
                            VoXIPLogger.LogInfo("add channel to remote view");
                            remoteProxyRenderer.setTarget(remoteGLSurface);
                        }
                    }
                }
            }
        };

        mainHandler.post(r);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Turning remote video on means attaching the proxy if a channel is connected, recomputing the
     * remote layout, and moving a running local preview into the viewfinder. If there is no local
     * preview, the local renderer is hidden.
     */
    public void startRemoteSurface()
    {
        VoXIPLogger.LogScopeEnter("channelId", Integer.toString(channelId));
        Runnable r = new Runnable() {
            public void run() {
                isRemoteOn = true;
                synchronized (lock){
                    if(remoteGLSurface != null){
                        VoXIPLogger.LogInfo("VideoSurface::startRemoteSurface add remote view");
                        // Here the bare channelId is the field, as read when the runnable runs, so
                        // a connect posted earlier has already taken effect.
                        if (channelId != -1) {
                            remoteProxyRenderer.setTarget(remoteGLSurface);
                        }

                        // Passing true for the layout flag resizes the remote renderer to the
                        // aspect-fitted full size, replacing the 1x1 params it was added with.
                        updateViewOrientation(true, true);

                        if (isLocalOn) {
                            VoXIPLogger.LogInfo("VideoSurface::startRemoteSurface change local view to PIP");
                            setViewFinderLocalViewSizeByRemoteScreenSize();
                            localGLSurface.setVisibility(View.VISIBLE);
                        } else {
                            localGLSurface.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        };

        mainHandler.post(r);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Hides the local renderer and shrinks both it and its border back to the shared 1x1 params.
     * The local proxy keeps its current target.
     */
    public void stopCameraSurface(final int cameraId)
    {
        VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::stopCameraSurface Begin");
        Runnable r = new Runnable() {
            public void run() {
                isLocalOn = false;
                currentCameraId = -1;
                synchronized (lock){
                    if(localGLSurface != null){
                        VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::stopCameraSurface remove local view");
                        localGLSurface.setVisibility(View.INVISIBLE);
                        // Returning to the shared 1x1 params removes the viewfinder's space, so a
                        // later start must size it again.
                        updateViewLayout(localGLSurface, localLayoutParams);
                        if(localSurfaceLayout != null) {
                            updateViewLayout(localSurfaceLayout, localLayoutParams);
                        } else {
                            VoXIPLogger.LogError("mLocalSurfaceLayout null");
                        }
                    }
                }
            }
        };
        mainHandler.post(r);
        VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::stopCameraSurface End");
    }

    /**
     * The field is always reset to -1. The proxy is detached only when the passed id is not -1,
     * because the check below reads the final parameter.
     */
    public void disconnectChannelFromRemoteRenderer(final int channelId)
    {
        VoXIPLogger.LogScopeEnter("channelId", Integer.toString(channelId));
        Runnable r = new Runnable() {
            public void run() {
                VideoSurface.this.channelId = -1;
                synchronized (lock) {
                    if (remoteGLSurface != null) {
                        VoXIPLogger.LogInfo("VideoSurface::disconnectChannelToRemoteRenderer remove channel from remote view");

                        if (channelId != -1){
                            // disconnect remote video
                            remoteProxyRenderer.setTarget(null);
                        }
                    }
                }
            }
        };
        mainHandler.post(r);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Hides any stats views, returns a running local preview to main size, and parks the remote
     * renderer at 1x1. The proxy is detached only if the channelId field is still set when the
     * runnable runs.
     */
    public void stopRemoteSurface()
    {
        VoXIPLogger.LogScopeEnter("channelId", Integer.toString(channelId));
        Runnable r = new Runnable() {
            public void run() {
                isRemoteOn = false;
                synchronized (lock){
                    if(remoteGLSurface != null) {
                        if(videoStatsView != null)
                            videoStatsView.setVisibility(View.GONE);

                        if(audioStatsView != null)
                            audioStatsView.setVisibility(View.GONE);

                        // The local view is resized before the remote view is parked, so the
                        // preview takes over the main area in the same UI pass.
                        if (isLocalOn) {
                            setMainLocalViewSizeByRemoteScreenSize();
                        }

                        updateViewLayout(remoteGLSurface, localLayoutParams);
                        VoXIPLogger.LogInfo("VideoSurface::stopRemoteSurface remove remote view");
                        if (channelId != -1) {
                            remoteProxyRenderer.setTarget(null);
                        }
                    }
                }
            }
        };
        mainHandler.post(r);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Re-attaches the local proxy for an active camera, then nudges the renderer's height by one
     * pixel. Because the params differ from the current ones, the layout is redone, and the toggle
     * keeps the height within one pixel of its set value across repeated calls.
     */
    public void refreshCameraSurface(final int cameraId, final boolean isBackCamera) {
        VoXIPLogger.LogScopeEnter(
                "cameraId", Integer.toString(cameraId),
                "isBackCamera", Boolean.toString(isBackCamera));
        this.isBackCamera = isBackCamera;

        Runnable r = new Runnable() {
            public void run() {
                synchronized (lock) {
                    VoXIPLogger.LogDebug("Refreshing local view");

                    if (localGLSurface != null) {

                        if (currentCameraId != -1) {
                            localProxyRenderer.setTarget(localGLSurface);
                        }

                        RelativeLayout.LayoutParams currentLayout =
                                (RelativeLayout.LayoutParams)localGLSurface.getLayoutParams();

                        // Starting from a freshly sized view with the toggle true, for example a
                        // height of 1440, the calls go to 1439, then 1440, then 1439.
                        if (heightToggle) {
                            currentLayout.height -= 1;
                            heightToggle = false;
                        } else {
                            currentLayout.height += 1;
                            heightToggle = true;
                        }
                        updateViewLayout(localGLSurface, currentLayout);
                        // The remote layout is not recomputed here; only the scale and rotation
                        // values and the layout refresh run.
                        updateViewOrientation(true, false);
                    }
                }
            }
        };

        mainHandler.post(r);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Creates the video stats label on first use, anchored top-left, and on every call rewrites
     * its text with the current remote resolution. The label is shown only while remote video is
     * on, and every value except the resolution is inserted as the caller's preformatted string.
     */
    public void UpdateVideoStatistics(final String portInfo,
                                      final String jitter,
                                      final String kbit,
                                      final String receivingFrameRate,
                                      final String packetErrorRate,
                                      final String rtt) {
        Runnable r = new Runnable() {
            public void run() {
                VoXIPDefaultsInternal.Log("UpdateStatistics","Updating ui", false);

                boolean update = true;

                // When the view is first created, update is set to false so that it is added to
                // the layout exactly once, below, after its text has been set.
                if (videoStatsView == null) {
                    videoStatsView = new TextView(context);
                    videoStatsView.setTextColor(Color.WHITE);
                    videoStatsView.setShadowLayer(2, 2, 2, Color.BLACK);
                    update = false;
                }

                // %n gives a platform line break and %% prints a literal percent sign after the
                // loss value. The resolution comes from remoteWidth and remoteHeight, not from the
                // arguments.
                String stats = String.format("%s%nwidth x height @ framerate:%n%dx%d@%s FPS%n%s kbps%nJ: %s%nL: %s%%%nRTT: %s",
                        portInfo, remoteWidth, remoteHeight, receivingFrameRate, kbit, jitter, packetErrorRate, rtt);
                videoStatsView.setText(stats);

                if (!update) {
                    RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                    // The extra 120 px top margin, compared with 500 px for the audio label,
                    // stacks the two labels vertically in the top-left corner.
                    lParams.setMargins(viewMargin, viewMargin + 120, viewMargin, viewMargin);
                    addView(videoStatsView, lParams);
                }

                if (isRemoteOn) {
                    videoStatsView.setVisibility(View.VISIBLE);
                }
            }
        };

        mainHandler.post(r);
    }

    /**
     * Same lazy create-then-update pattern as the video label, but this label is made visible on
     * every update whether or not remote video is on.
     */
    public void UpdateAudioStatistics(final String codecInfo,
                                      final String jitter,
                                      final String kbit,
                                      final String portInfo,
                                      final String packetErrorRate,
                                      final String rtt) {
        Runnable r = new Runnable() {
            public void run() {
                VoXIPDefaultsInternal.Log("UpdateAudioStatistics","Updating ui", false);
                boolean update = true;

                if (audioStatsView == null) {
                    audioStatsView = new TextView(context);
                    audioStatsView.setTextColor(Color.WHITE);
                    audioStatsView.setShadowLayer(2, 2, 2, Color.BLACK);
                    update = false;
                }

                String stats = String.format("%s(%s)%n%s kbps%nJ: %s%nL: %s%%%nRTT: %s",
                        codecInfo, portInfo, kbit, jitter, packetErrorRate, rtt);
                audioStatsView.setText(stats);

                if (!update) {
                    RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                    lParams.setMargins(viewMargin, viewMargin + 500, viewMargin, viewMargin);
                    addView(audioStatsView, lParams);
                }

                audioStatsView.setVisibility(View.VISIBLE);
            }
        };

        mainHandler.post(r);
    }

    /**
     * Runs on the caller's thread with no posting. The remote back-camera flag is recorded only
     * when a remote renderer exists, and the scale and rotation values are then recomputed without
     * resizing the remote view.
     */
    public void refreshRemoteSurface(final boolean isBackCamera) {
        VoXIPLogger.LogScopeEnter("isBack", Boolean.toString(isBackCamera));
        if (remoteGLSurface != null) {
            isRemoteBackCamera = isBackCamera;
            updateViewOrientation(true, false);
        }
        VoXIPLogger.LogScopeExit();
    }

    /**
     * A repeated value returns early, so the recomputation runs only on an actual change of device
     * orientation.
     */
    public void onOrientationChange(final int newOrientation) {
        VoXIPLogger.LogScopeEnter("orientation", Integer.toString(newOrientation));
        if (currentOrientation == newOrientation) {
            VoXIPLogger.LogDebug("Nothing changed");
            return;
        }

        currentOrientation = newOrientation;
        updateViewOrientation(true, false);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * When the orientation equals the stored one, the call returns before the back-camera flag is
     * stored, so that flag is updated only together with a change of orientation.
     */
    public void onRemoteOrientationChange(final int channelId, final int newOrientation, final boolean isBackCamera) {
        VoXIPLogger.LogScopeEnter(
                "newOrientation", Integer.toString(newOrientation),
                "isBackCamera", Boolean.toString(isBackCamera));
        if(currentRemoteOrientation == newOrientation) {
            VoXIPLogger.LogDebug("nothing changed");
            VoXIPLogger.LogScopeExit();
            return;
        }

        currentRemoteOrientation = newOrientation;
        isRemoteBackCamera = isBackCamera;
        updateViewOrientation(true, false);
        VoXIPLogger.LogScopeExit();

    }

    /**
     * The remote size is always stored, but the remote view is resized only when width or height
     * actually changed; otherwise only the scale and rotation values are recomputed.
     */
    public void onRemoteCodecChange(int width, int height) {
        VoXIPDefaultsInternal.Logi("VideoSurface::onRemoteCodecChange", "begin width = " + width + " height = " + height);
        boolean shouldUpdateRemoteViewSize = false;
        if (remoteWidth != width || remoteHeight != height) {
            VoXIPDefaultsInternal.Logi("VideoSurface::onRemoteCodecChange", "shouldUpdateRemoteViewSize = true");
            shouldUpdateRemoteViewSize = true;
        }

        remoteWidth = width;
        remoteHeight = height;
        updateViewOrientation(true, shouldUpdateRemoteViewSize);

        VoXIPDefaultsInternal.Logi("onRemoteCodecChange", "end");
    }



    /**
     * The frame size is stored on the caller's thread. The posted runnable resizes a running local
     * preview using the new size, as the viewfinder when remote video is on or at main size when
     * it is not.
     */
    public void UpdateLocalRenderedFrameSize(int width, int height) {
        VoXIPDefaultsInternal.Logi("VideoSurface::UpdateLocalRenderedFrameSize", "begin width = " + width + " height = " + height);
        localFrameWidth = width;
        localFrameHeight = height;

        Runnable r = new Runnable() {
            public void run() {
                synchronized (lock) {
                    if (isLocalOn){
                        if (isRemoteOn) {
                            setViewFinderLocalViewSizeByRemoteScreenSize();
                        } else {
                            setMainLocalViewSizeByRemoteScreenSize();
                        }
                    }

                    VoXIPDefaultsInternal.Logi("VideoSurface::UpdateLocalRenderedFrameSize", "end");
                }
            }
        };

        mainHandler.post(r);
    }

    // Computes and logs the rotation and scale for the remote view; nothing is applied to the view.
    private void scaleAndRotateRemote(boolean refreshSurface) {
        synchronized (lock) {


            if (remoteGLSurface != null) {
                // The device and remote rotations are combined. For example, a device at 90 and
                // remote at 270 gives (270 + 90) % 360 = 0, and a device at 0 and remote at 90
                // gives 270.
                int rotAngle = ((360 - currentOrientation) + (360 - currentRemoteOrientation)) % 360;

                // A remote back camera in a sideways orientation takes 180 off the angle, which
                // can go negative. For example, a device at 180 and remote at 90 gives 90 - 180 =
                // -90.
                if (isRemoteBackCamera
                        && (currentRemoteOrientation % 180 == 90)) {
                    rotAngle -= 180;
                }


                Pair<Integer, Integer> fullSize = getRemoteSurfaceFullSize();
                int viewWidth = fullSize.first;
                int viewHeight = fullSize.second;

                // The view size is the aspect-fitted remote size, so in the unrotated case the two
                // aspects are close; they diverge once one of them is inverted below.
                float surfaceAspect = (float) viewWidth / viewHeight;

                float remoteViewAspect = (float) remoteWidth / (float) remoteHeight;

                VoXIPDefaultsInternal.Logi("VideoSurface::scaleAndRotateRemote", " viewWidth = " + viewWidth + ", viewHeight= " + viewHeight +
                        ", remoteWidth=" + remoteWidth + ", remoteHeight=" + remoteHeight);


                float scaleX = 1.0f;
                float scaleY = 1.0f;
                // A sideways remote or device orientation swaps width and height, so the matching
                // aspect ratio is inverted before the two are compared.
                if (currentRemoteOrientation % 180 == 90) {
                    remoteViewAspect = 1.0f / remoteViewAspect;
                }
                if (currentOrientation % 180 == 90) {
                    surfaceAspect = 1.0f / surfaceAspect;
                }

                // Math.abs handles the negative angles produced by the back-camera adjustment. For
                // example, -90 % 180 is -90, whose absolute value is 90, so that case takes the
                // width branch.
                if (Math.abs(rotAngle % 180) == 90) {
                    // The smaller aspect over the larger is at most 1. For example, a 1080x1440
                    // view (0.75) and a 640x480 remote (1.333) with no rotation give scaleY = 0.75
                    // / 1.333 = 0.5625.
                    float croppedViewWidthAspect = Math.min(surfaceAspect, remoteViewAspect) / Math.max(remoteViewAspect, surfaceAspect);
                    scaleX = croppedViewWidthAspect;
                } else {
                    float croppedViewHeightAspect = Math.min(surfaceAspect, remoteViewAspect) / Math.max(remoteViewAspect, surfaceAspect);
                    scaleY = croppedViewHeightAspect;
                }


                VoXIPDefaultsInternal.Logi("VideoSurface::scaleAndRotateRemote", "setting rotation = " + rotAngle + " and scaleX = " +
                        scaleX + " and scaleY = " + scaleY);


            }
        }
    }


    /**
     * Logs the state, then, if a remote renderer exists, either resizes the remote view and
     * recomputes its scale and rotation after a delay, or only recomputes them at once. It
     * finishes with the layout refresh when a local renderer exists. It may be called on the UI
     * thread or on a caller's thread.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateViewOrientation(final boolean refreshSurface, boolean shouldUpdateRemoteLayout) {
        /*
        1. if shouldUpdateRemoteLayout:
            1a. run on main thread.
            1b. remote layout params (view size, position)
            1c. run on background thread
            1d. scale and rotate
        else
            1e. scale and rotate
         */
        VoXIPDefaultsInternal.Logi("VideoSurface::updateViewOrientation", "updating views orientation (currentOrientation = " + currentOrientation +
        ", currentRemoteOrientation = " + currentRemoteOrientation + ", mIsRemoteBackCamera = " + isRemoteBackCamera + ")");



        synchronized (lock){
            if(remoteGLSurface != null) {

                if(shouldUpdateRemoteLayout) {
                    VoXIPDefaultsInternal.Logi("VideoSurface::updateViewOrientation", "enter");

                    // The remote view is sized to the largest even-sized box with the remote
                    // frame's aspect ratio that fits in the full view, centred horizontally and
                    // bottom-aligned.
                    Pair<Integer, Integer> fullSize = getRemoteSurfaceFullSize();
                    // Remote layout sized to the best matching full size
                    final RelativeLayout.LayoutParams remoteLayoutParams = new RelativeLayout.LayoutParams(fullSize.first, fullSize.second);
                    remoteLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    remoteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    // The toolbar margin is applied only when the fitted height leaves room for
                    // it. For example, with a 1920 px view and a 70 px toolbar, a 1440 px remote
                    // gets a 70 px bottom margin while a 1920 px one gets none.
                    if (fullSize.second <= localViewHeight - toolBarHeight) {
                        VoXIPDefaultsInternal.Logi("VideoSurface::updateViewOrientation", " align above toolbar");
                        remoteLayoutParams.bottomMargin = toolBarHeight;
                    }

                    // call update view layout on the ui thread
                    Runnable r1 = new Runnable() {
                        // This is checked again when the runnable runs, because a release or
                        // detach posted or run in between may have cleared the renderer or its EGL
                        // base.
                        public void run() {

                            if(remoteGLSurface != null && remoteEglBase != null) {
                                updateViewLayout(remoteGLSurface, remoteLayoutParams);
                                VoXIPDefaultsInternal.Logi("VideoSurface::updateViewOrientation", "after update view layout");
                            }

                        }
                    };

                    // Posting keeps the layout change on the UI thread even when this method was
                    // called from another thread.
                    mainHandler.post(r1);

                    // The recomputation runs on a background thread after a 700 ms sleep, which
                    // places it after the layout posted just above has had time to run. An
                    // interrupt only cuts the wait short.
                    AsyncTask<Void, Void, Void> delayedUpdateView = new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... p) {
                            try {
                                Thread.sleep(700);
                            } catch (InterruptedException e) {

                            }
                            VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::updateViewOrientation async task scaleAndRotateRemote start");
                            scaleAndRotateRemote(refreshSurface);
                            return null;

                        }
                    };
                    delayedUpdateView.execute();

                } else {
                    scaleAndRotateRemote(refreshSurface);
                }
            }

        }

        // This runs outside the lock and regardless of whether a remote renderer exists.
        if (localGLSurface != null) {
            refreshLayout();
        }

    }

    /**
     * Each attach rebuilds the renderers from scratch. It unhooks and removes any old ones,
     * creates new renderers, initialises and re-adds those whose EGL base is known, recreates the
     * border frame if detach cleared it, and then restarts whichever streams the flags say were
     * on.
     */
    @Override
    protected void onAttachedToWindow() {
        VoXIPLogger.LogScopeEnter();
        super.onAttachedToWindow();

        synchronized (lock) {
            // A renderer still attached from before is removed before release, so no released view
            // stays in the layout.
            if (indexOfChild(remoteGLSurface) != -1) {
                removeView(remoteGLSurface);
            }

            if(indexOfChild(localGLSurface) != -1) {
                removeView(localGLSurface);
            }

            // The proxies are unhooked before the renderers are released, so frames stop going to
            // a surface that is about to be torn down.
            if (channelId != -1) {
                remoteProxyRenderer.setTarget(null);
            }

            if (currentCameraId != -1) {
                localProxyRenderer.setTarget(null);
            }

            if (remoteGLSurface != null) {
                remoteGLSurface.release();
                remoteGLSurface = null;
            }

            if (localGLSurface != null) {
                localGLSurface.release();
                localGLSurface = null;
            }

            // New renderers are created even when no EGL base is stored yet; in that case they
            // stay uninitialised and unattached until the matching setup runs.
            remoteGLSurface = new SurfaceViewRenderer(context);
            localGLSurface = new SurfaceViewRenderer(context);

            if(remoteGLSurface != null && remoteEglBase != null) {
                remoteGLSurface.init(remoteEglBase.getEglBaseContext(), null);
                // After a detach the frame is null here, so indexOfChild gives -1 and the remote
                // view is appended first; the frame and local view added below then land above it.
                addView(remoteGLSurface, indexOfChild(localSurfaceLayout), localLayoutParams);
            }

            if(localGLSurface != null && localEglBase != null) {
                localGLSurface.init(localEglBase.getEglBaseContext(), null);

                boolean justCreated = false;
                // onDetachedFromWindow clears the frame, so after a detach and reattach it is
                // rebuilt here together with its border drawable and its margins.
                if(localSurfaceLayout == null) {
                    justCreated = true;
                    localSurfaceLayout = new FrameLayout(context, attributeSet);
                    VoXIPLogger.LogDebug("mLocalSurfaceLayout=" + localSurfaceLayout);
                    addView(localSurfaceLayout, localLayoutParams);
                }

                localGLSurface.setZOrderMediaOverlay(true);
                addView(localGLSurface, indexOfChild(localSurfaceLayout) + 1, localLayoutParams);

                if(justCreated) {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    int localSurfacePaddingPx = (int) (2 * dm.density + 0.5f);
                    viewMargin = (int) (10 * dm.density + 0.5f);
                    viewFinderYOffset = viewMargin;

                    final float radius = 3.0f * dm.density;
                    float[] radii = {radius, radius, radius, radius,
                            radius, radius, radius, radius};

                    ShapeDrawable localSurfaceFrame = new ShapeDrawable();
                    localSurfaceFrame.setShape(new RoundRectShape(radii, null, null));
                    // Light grey, partly transparent
                    localSurfaceFrame.getPaint().setColor(0xB2EBEBEB);
                    localSurfaceFrame.setPadding(localSurfacePaddingPx,
                            localSurfacePaddingPx,
                            localSurfacePaddingPx,
                            localSurfacePaddingPx);
                    localSurfaceLayout.setBackgroundDrawable(localSurfaceFrame);

                    setMainLocalViewSizeByRemoteScreenSize();
                }
            }
        }

        VoXIPDefaultsInternal.Logi("VideoSurface", "onAttachedToWindow isLocalOn "
                + isLocalOn + " isRemoteOn " + isRemoteOn);
        // The restart calls post runnables, so the flags and the proxy targets are re-applied on a
        // later pass of the main looper, using the new renderers.
        if (isLocalOn) {
            startCameraSurface(currentCameraId, isBackCamera, isEvo);
        }

        if (isRemoteOn) {
            startRemoteSurface();
        }

        VoXIPLogger.LogScopeExit();
    }

    /**
     * Unhooks both proxies, then removes the border frame and removes and releases both renderers,
     * clearing every field so that onAttachedToWindow starts from a clean state.
     */
    @Override
    protected void onDetachedFromWindow() {
        VoXIPLogger.LogScopeEnter();
        // The proxy methods are synchronized, so setTarget(null) waits for any frame currently
        // being delivered and no frame reaches the renderer after it is released.
        if (channelId != -1) {
            remoteProxyRenderer.setTarget(null);
        }

        if (currentCameraId != -1) {
            localProxyRenderer.setTarget(null);
        }

        synchronized (lock) {

            if(localSurfaceLayout != null) {
                removeView(localSurfaceLayout);
                localSurfaceLayout = null;
            }

            if (remoteGLSurface != null) {
                if (indexOfChild(remoteGLSurface) != -1) {
                    removeView(remoteGLSurface);
                }
                remoteGLSurface.release();
                remoteGLSurface = null;
            }

            if (localGLSurface != null) {
                if(indexOfChild(localGLSurface) != -1) {
                    removeView(localGLSurface);
                }
                localGLSurface.release();
                localGLSurface = null;
            }
        }

        super.onDetachedFromWindow();

        VoXIPLogger.LogScopeExit();
    }

    /**
     * Pauses rendering on whichever renderers exist; the proxies stay attached and keep delivering
     * frames.
     */
    public void onPause(){
        VoXIPLogger.LogScopeEnter();
        synchronized (lock) {
            if(remoteGLSurface != null) {
                remoteGLSurface.pauseVideo();
            }

            if(localGLSurface != null) {
                localGLSurface.pauseVideo();
            }
        }

        VoXIPLogger.LogScopeExit();
    }

    /**
     * Turns off frame-rate reduction, reconnects both proxies, and refreshes the remote scale and
     * rotation. On devices where the DeviceSpecific check is false, it also restarts each running
     * stream through its stop and start methods.
     */
    public void onResume(){
        VoXIPDefaultsInternal.Logi("VideoSurface", "onResume");

        synchronized (lock) {
            VoXIPDefaultsInternal.Loge("VideoSurface", "VideoSurface::onResume mLocalGLSurface = " + localGLSurface + " currentCameraId = " + currentCameraId);
            if (localGLSurface != null) {
                localGLSurface.disableFpsReduction();

                // Clearing the target before setting it again goes through the proxy's
                // synchronized setter twice, re-pointing it at the current renderer even if it
                // already held that same one.
                if (currentCameraId != -1) {
                    localProxyRenderer.setTarget(null);
                    localProxyRenderer.setTarget(localGLSurface);
                }
            }

            if (remoteGLSurface != null) {
                remoteGLSurface.disableFpsReduction();
                updateViewOrientation(false, false);

                if (channelId != -1) {
                    remoteProxyRenderer.setTarget(null);
                    remoteProxyRenderer.setTarget(remoteGLSurface);
                }

                // The stop and start calls post their runnables in order, so on the main thread
                // each stream is first turned off and parked, then turned on and sized again.
                if (!DeviceSpecific.isMotorola()) {
                    if (isRemoteOn) {
                        stopRemoteSurface();
                        startRemoteSurface();
                    }

                    if (isLocalOn) {
                        int cameraIdLocal = currentCameraId;
                        VoXIPLogger.LogDebug("onResume stopCameraSurface & startCameraSurface cameraId = " + cameraIdLocal);
                        stopCameraSurface(cameraIdLocal);
                        startCameraSurface(cameraIdLocal, isBackCamera, isEvo);
                    }
                }
            }
        }
    }

    /**
     * Fits the remote frame size into the full view size, keeping the remote aspect ratio.
     */
    private Pair<Integer,Integer> getRemoteSurfaceFullSize() {
        return getBestMaxMatchResolutionByAspectRatio(localViewWidth, localViewHeight, remoteWidth, remoteHeight);
    }

    private Pair<Integer,Integer> getMainLocalSurfaceFullSize() {
        return getBestMaxMatchResolutionByAspectRatio(localViewWidth, localViewHeight, localFrameWidth, localFrameHeight);
    }

    /**
     * Scales the resolution by the smaller of the two size ratios, so the result fits inside the
     * source box with the resolution's aspect ratio, then rounds each side down to an even number.
     * For example, a source of 720x1280 and a resolution of 352x288 give ratios 4.44 and 2.05.
     * Width stays 720, height becomes (int)(288 * 2.045) = 589, and that rounds down to 588.
     */
    Pair<Integer,Integer> getBestMaxMatchResolutionByAspectRatio(int srcWidth, int srcHeight, int resolutionWidth, int resolutionHeight) {
        VoXIPDefaultsInternal.Logi("VideoSurface::getBestMaxMatchResolutionByAspectRatio", "src width: " + srcWidth + " src height: "
        + srcHeight + "  dst width " + resolutionWidth + " dst height " + resolutionHeight);

        int resWidth = srcWidth;
        int resHeigth = srcHeight;
        double srcScalarHeight = (double)srcHeight/resolutionHeight;
        double srcScalarWidth = (double)srcWidth/resolutionWidth;

        // Whichever ratio is smaller decides which side keeps the source length. For example, a
        // source of 1080x1920 and a resolution of 640x480 give a height ratio of 4 and a width
        // ratio of 1.69, so width stays 1080 and height becomes 480 * 1.6875 = 810.
        if (srcScalarHeight < srcScalarWidth) {
            resWidth = (int)(resolutionWidth * srcScalarHeight);
        }
        else {
            resHeigth = (int)(resolutionHeight * srcScalarWidth);
        }


        // round down to even values
        if (resWidth % 2!= 0) {
            resWidth--;
        }

        if (resHeigth % 2!= 0) {
            resHeigth--;
        }


        Pair<Integer,Integer> scaled = new Pair<Integer, Integer>(resWidth,resHeigth);
        VoXIPDefaultsInternal.Logi("VideoSurface::getBestMaxMatchResolutionByAspectRatio", "  res width " + resWidth +
                " res height " + resHeigth);
        return scaled;
    }

    /**
     * Hook for subclasses to position the local view while the remote view is on.
     * @param viewFinderWidth
     * @param viewFinderHeight
     * @return true if the position was handled, false to use the default placement
     */
    public boolean setLocalViewPositionWithRemoteOn(int viewFinderWidth, int viewFinderHeight){
        return false;
    }

    /**
     * Computes a viewfinder size, then, unless a subclass's setLocalViewPositionWithRemoteOn
     * handles placement, pins the local renderer to the top right and sizes the border frame
     * around it. The vertical position comes from viewFinderBottom if it is set, or from
     * viewFinderYOffset otherwise.
     */
    void setViewFinderLocalViewSizeByRemoteScreenSize() {
        VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderLocalViewSizeByRemoteScreenSize start");
        // Set default size to 22.5% of localViewWidth
        int viewFinderWidth = (int) (localViewWidth * 0.225f);
        // Default height for a 3:4 aspect ratio
        int viewFinderHeight = (int) (viewFinderWidth * (4f/3f));
        VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderLocalViewSizeByRemoteScreenSize Default size is: width " + viewFinderWidth + " height " + viewFinderHeight);
        // The area-based size replaces the default only once a local frame size is known; until
        // then the fixed 22.5% width with 3:4 height is used.
        if (localFrameWidth != 0 && localFrameHeight != 0) {
            VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderLocalViewSizeByRemoteScreenSize Calc with remote screen size: width "
                    + localFrameWidth + " height " + localFrameHeight);
            // Scale dimensions so that they cover 3.5% of the view area
            double UIArea = localViewWidth * localViewHeight;
            double remoteArea = (double) localFrameWidth * localFrameHeight;
            double percentageOfScreen = 0.035f;
            // The frame is scaled to take about 3.5% of the view's area while keeping its aspect
            // ratio. For example, a 1080x1920 view and a 640x480 frame give sqrt(307200 / 72576) =
            // 2.057, so the viewfinder is 311x233.
            double scaleFactor = Math.sqrt(remoteArea/ (UIArea * percentageOfScreen));
            viewFinderWidth = (int) (localFrameWidth / scaleFactor);
            viewFinderHeight = (int) (localFrameHeight / scaleFactor);

        }


        // The sizes above are computed even without a renderer, but nothing is laid out unless one
        // exists.
        if (localGLSurface!= null) {
            // Allow for video view finder subclasses to change the view placement
            if (!setLocalViewPositionWithRemoteOn(viewFinderWidth, viewFinderHeight)) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int localSurfacePaddingPx = (int) (2 * dm.density + 0.5f);

                int vfTopMargin;

                // In the bottom-anchored case the viewfinder ends one margin above the given line.
                // For example, with a bottom of 1500, a height of 233 and a 26 px margin, the top
                // margin is 1500 - 233 - 26 = 1241.
                if(viewFinderBottom == 0) {
                    vfTopMargin = viewFinderYOffset + viewMargin;
                } else {
                    vfTopMargin = viewFinderBottom - viewFinderHeight - viewMargin;
                }

                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                        viewFinderWidth, viewFinderHeight);
                lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                lParams.setMargins(viewMargin, vfTopMargin, viewMargin, viewMargin);
                updateViewLayout(localGLSurface, lParams);

                refreshLayout();

                // The frame is larger by the padding on every side, so it shows as a border of
                // padding width around the renderer.
                RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(
                        viewFinderWidth + 2 * localSurfacePaddingPx, viewFinderHeight + 2 * localSurfacePaddingPx);
                localLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                localLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // Taking the padding off each margin moves the frame's top and right edges out by
                // exactly the padding. For example, a 26 px margin with 5 px padding gives 21 px.
                int margin = viewMargin - localSurfacePaddingPx;

                int topMargin = vfTopMargin - localSurfacePaddingPx;
                // A negative top margin, which a bottom anchor placed too high can produce, is
                // replaced by the symmetric side margin.
                if (topMargin < 0) {
                    topMargin = margin; //restore default symmetric margin
                }

                VoXIPLogger.LogDebug("margins: localSurfacePaddingDp=" + localSurfacePaddingPx + " margin=" + margin + " topMargin=" + topMargin);

                localLayoutParams2.setMargins(margin, topMargin, margin, margin);

                VoXIPLogger.LogDebug("mLocalSurfaceLayout=" + localSurfaceLayout);
                if(localSurfaceLayout != null) {
                    updateViewLayout(localSurfaceLayout, localLayoutParams2);

                }
            }
        }



        VoXIPLogger.LogDebug("Final size: width " + viewFinderWidth
                + ",  height: " + viewFinderHeight);
    }

    // Layout refresh hook; currently does nothing.
    private void refreshLayout() {
    }

    /**
     * Sizes the local renderer to the main area: the full view size, or the aspect-fitted local
     * frame size once that is known. It bottom-aligns the renderer above the toolbar when it fits
     * there, and parks the border frame at 1x1 so that no border shows in this mode.
     */
    void setMainLocalViewSizeByRemoteScreenSize() {
        VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setMainLocalViewSizeByRemoteScreenSize Started");
        int mainViewWidth = localViewWidth;
        int mainViewHeight = localViewHeight;
        VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setMainLocalViewSizeByRemoteScreenSize. Default size is: width" + mainViewWidth + " height " + mainViewHeight);
        if (localFrameWidth != 0 && localFrameHeight != 0) {
            Pair<Integer,Integer> fullSize = getMainLocalSurfaceFullSize();
            mainViewWidth = fullSize.first;
            mainViewHeight = fullSize.second;
            VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setMainLocalViewSizeByRemoteScreenSize. Calc with remote screen size:" +
                    localFrameWidth + ", height " + localFrameHeight);
        }
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                mainViewWidth, mainViewHeight);
        lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This uses the same toolbar rule as the remote view, so a main-size local preview and the
        // remote view line up at the bottom.
        if (mainViewHeight <= localViewHeight - toolBarHeight) {
            VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setMainLocalViewSizeByRemoteScreenSize align above toolbar");
            lParams.bottomMargin = toolBarHeight;
        }

        VoXIPLogger.LogDebug("mLocalSurfaceLayout=" + localSurfaceLayout);
        // Both views are updated only together; if the frame is missing, neither one is resized.
        if (localGLSurface != null && localSurfaceLayout != null) {
            updateViewLayout(localSurfaceLayout, localLayoutParams);
            updateViewLayout(localGLSurface, lParams);
            refreshLayout();
        }

        VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setMainLocalViewSizeByRemoteScreenSize Final size: width" + mainViewWidth
                + ", heigh " + mainViewHeight);

        // Resetting the toggle makes the next refreshCameraSurface shrink the freshly set height
        // by one pixel rather than grow it.
        heightToggle = true;
    }

    /**
     * Non-positive values and values equal to the current height are ignored. Otherwise the height
     * is rounded up, for example 56.2 becomes 57, and the remote layout is recomputed.
     */
    public void setVideoToolBarHeight(float toolBarHeightPixels) {
        VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setVideoToolBarHeight set videoToolBarHeight to " + toolBarHeightPixels);

        if(toolBarHeightPixels > 0.0 && toolBarHeightPixels != toolBarHeight) {
            toolBarHeight = (int) Math.ceil(toolBarHeightPixels);
            updateViewOrientation(true, true);
        }

    }

    /**
     * Switches the viewfinder to top-offset placement by clearing the bottom anchor. It re-places
     * the viewfinder directly on the caller's thread, without posting, but only while remote video
     * is on.
     */
    public void setViewFinderYOffset(float offset) {
        VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderYOffset to " + offset);
        viewFinderYOffset = (int)Math.ceil(offset);
        viewFinderBottom = 0;
        if (isRemoteOn){
            setViewFinderLocalViewSizeByRemoteScreenSize();
        }
    }

    /**
     * Switches the viewfinder to bottom-anchored placement by clearing the top offset. As with the
     * offset setter, it re-places the viewfinder directly, and only while remote video is on.
     */
    public void setViewFinderBottom(float py) {
        VoXIPDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderBottom to " + py);
        viewFinderBottom = (int)Math.ceil(py);
        viewFinderYOffset = 0;
        if (isRemoteOn) {
            setViewFinderLocalViewSizeByRemoteScreenSize();
        }
    }

    /**
     * Forwards frames to a replaceable VideoSink so that the sink handed to callers survives
     * renderer swaps. Frames arriving while no target is set are dropped.
     */
    private class ProxyRenderer implements VideoSink {
        private VideoSink target;
        private String tag;

        ProxyRenderer(String tag){
            this.tag = tag;
        }

        /**
         * Frame delivery and target changes lock the same proxy, so a frame is never passed to a
         * target after a setTarget call that replaced it has returned.
         */
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                Logging.d("ContentValues", "Dropping frame in proxy because target is null.");
                return;
            }

            target.onFrame(frame);
        }

        /**
         * Passing null detaches the renderer, and frames delivered after that are dropped in
         * onFrame.
         */
        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }
}
