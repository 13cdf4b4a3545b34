package de.pelsavia.framework.module.ereader.nativeApi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.module.ereader.ui.EventOmitter;

import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;

/**
 * Das {@code ReaderView} repräsentiert die Logik, um bloßes zeichnen von Seiteninhalten auf der Oberfläche mit {@link PageView}s zu konfigurieren.
 */
public class ReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, Runnable {

	
	/**
	 * Verzögerung in ms, bevor eine User-Interaktion endet.
	 */
    private static final int INTERACTION_END_DELAY = 500;
    
    /**
     * Minimaler Zoomfaktor. Dieser ist idR. 100%.
     */
    private static final float MIN_SCALE = 1.0f;

    /**
     * Direction codes from directionOfTravel, with diagonal as 0.
     */
    private static final int MOVING_DIAGONALLY = 0;
    private static final int MOVING_LEFT = 1;
    private static final int MOVING_RIGHT = 2;
    private static final int MOVING_UP = 3;
    private static final int MOVING_DOWN = 4;
   
    /**
     * Hält derzeitig angezeigte, geparste Seiteninhalte im Speicher. Sollten sich diese Seiteninhalte außerhalb des Sichtfelds der View befinden, so werden Sie nicht aus dem
     * Speicher entfernt.
     */
    protected final SparseArray<View> childViews = new SparseArray<View>(3);
    
    /**
     * Detektiert Tap-Interaktionen auf der PDF-View.
     */
    private GestureDetector gestureDetector;
    
    /**
     * Detektiert Zoom-Interaktionen auf der PDF-View.
     */
    private ScaleGestureDetector scaleGestureDetector;
    
    /**
     * Repräsentiert die aktuelle Horizontale Scroll-Komponente.
     */
    protected int mXScroll;
    
    /**
     * Repräsentiert die aktuelle Vertikale Scroll-Komponente.
     */
    protected int mYScroll;
    /**
     * Repräsentiert den aktuellen Zoom-Faktor.
     */
	protected float mScale = 1.0f;
	
	/**
	 * Gibt an, ob durch den User eine Aktion zum scrollen oder zoomen ausgelöst wurde.
	 */
	private boolean didUserTriggerEvent = false;
    
	/**
	 * Adapter, welcher diese View "unterstützt", um per {@link PageView} Seiteninhalte anzuzeigen.
	 */
	private Adapter pagesAdapter;

	/**
	 * Scroller, welcher das Scrollen nach einem Fling reguliert.
	 */
	protected Scroller scroller;
	
	/**
	 * Letzte, bekannte X-Position des Scrollers.
	 */
	private int scrollerLastX;
	
	/**
	 * Letzte, bekannte Y-Position des Scrollers.
	 */
	private int scrollerLastY;


	/**
	 * Repräsentiert den Index der derzeitig angezeigten {@link PageView}.
	 */
	protected int currentPage;

	/**
	 * Gibt an, ob das Layout resetet werden müssen soll
	 */
	private boolean doResetLayout;

	/**
	 * Zuletzt bekanntes Sichtfeld auf die Seite.
	 *
	 * Wird nur gefüllt, wenn das Layout das erste Mal nach einer Seitenanzeige, die nicht gerenderte Seite neu angezeigt wird.
	 */
	protected RectF previousVisibility = null;

	/**
	 * Repräsentiert Seitenbewegungen mittels verweis auf einen Seitennavigationslistener.
	 */
	protected WeakReference<PageNavigationListener> navigationListener;

	/**
	 * Repräsentiert Seitenrenderinganforderungen mittels verweis auf einen Seitenrenderinglistener.
	 */
	protected WeakReference<RenderListener> renderingListener;
	
	/**
	 * Wird gesetzt, wenn der User interagiert.
	 */
	private boolean isUserInteracting;

	/**
	 * Gibt an, ob der User gerade zoomt.
	 */
	private boolean isUserScaling;


	/**
	 * Touch-down position, used on ACTION_UP to measure the total drag distance, and 0 between
	 * gestures.
	 */
	private float scrollOriginX;


	private float scrollOriginY;


	/**
	 * Set when scaling begins and cleared only on ACTION_UP. While it is set, onScroll and onFling
	 * ignore input.
	 */
	private boolean isScrollDisabled;


	/**
	 * Finger position of the last settle posted during a drag.
	 */
	private float lastDynamicSettleX;


	private float lastDynamicSettleY;


	/**
	 * The page shown before the last setDisplayedViewIndex call, or null.
	 */
	private PageView oldPageView;

    public ReaderView(Context context) {
        super(context);
        init(context);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Konfiguriert das Basisverhalten der PageView. Setzt den {@link GestureDetector} zum Zoomen, sowie einen {@link Scroller} zum scrollen.
     * @param context
     */
	private void init(Context context) {
    	
    	gestureDetector = new GestureDetector(ReaderView.this);
    	scaleGestureDetector = new ScaleGestureDetector(context, ReaderView.this);
     
        scroller = new Scroller(context);
        
        // Half the default friction makes a fling decelerate more slowly and travel farther.
        scroller.setFriction(ViewConfiguration.getScrollFriction() / 2F);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Setzt Listener, um Seitenanzeigen und deren Renderingevents steuern zu können.
     * @param navigationListener
     * @param renderingListener
     */
    public void setListener(PageNavigationListener navigationListener, RenderListener renderingListener) {
    	// A null argument keeps the listener set before and does not clear it. The weak references
    	// do not keep listeners alive, so get() may later return null.
    	if(navigationListener != null) this.navigationListener = new WeakReference<PageNavigationListener>(navigationListener);
    	if(renderingListener != null) this.renderingListener = new WeakReference<RenderListener>(renderingListener);
    }

    
    public int getDisplayedViewIndex() {
        return currentPage;
    }

    /**
     * Setzt die anzuzeigende {@link PageView} per {@code int} Pageindex.
     * @param i
     */
    public void setDisplayedViewIndex(int i) {
        // Indices outside the adapter range are ignored. The adapter must already be set.
        if (0 <= i && i < pagesAdapter.getCount()) {

        	// The order matters: the old page is captured and moveFromPage fires with the old
        	// index before currentPage changes and moveToPage fires with the new one.
        	PageView currentPageView = (PageView) childViews.get(currentPage);
    		setOldPageView(currentPageView);
    		this.onMoveOffChild(currentPage);
    		this.currentPage = i;
    		this.onMoveToChild(i);
            // The next layout then drops all children and the pending scroll, so the new page
            // starts centred.
            this.doResetLayout = true;            
            requestLayout();
        }
    }

    /**
     * Setzt die zuletzt angezeigte {@link PageView}.
     * @param old
     */
    public void setOldPageView(PageView old){
    	this.oldPageView = old;
    }
    
    /**
     * Gibt die zuletzt angezeigte {@link PageView} zurück. Wurde noch keine Seite angezeigt, so ist der Rückgabewert {@code null}.
     * @return
     */
    public PageView getOldPageView(){
    	return this.oldPageView;
    }

    /**
     * Gibt die übergebene Referenz an einer {@link PageView} frei.
     * @param pageView - Referenz einer {@link PageView}-Instanz, dessen Resourcen freigegeben werden sollen.
     */
    public void releasePageViewRessources(PageView pageView) {
    	
    	if(pageView == null) Logger.getLogger(ReaderView.class).error("Konnte Resourcen nicht freigeben, da pageView -> "+pageView);
    	else {
    		pageView.releaseResources();
    		pageView.resetPatchBitmap();
    		pageView.resetEntirePreviewImageView();
    		pageView.resetEntireImageView();
    	}
    }

    /**
     * Gibt eine referenz auf die derzeitige PageView zurück.
     * @return 
     */
    public PageView getCurrentPageView() {
    	
    	PageView pageView = null;
    	try{
    	 // A child that is not a PageView is logged and null is returned.
    	 pageView = (PageView) childViews.get(currentPage);
    	} catch(Exception e) {
    		Logger.getLogger(ReaderView.class).error(e);
    	}
    	return pageView;
    }

    /**
     * Fordert Seitenrender an, um bestehende Instanzen von {@link PageView} neu zu initialisieren.
     */
    public void resetupChildren() {
        for (int i = 0; i < childViews.size(); i++)
            onChildSetup(childViews.keyAt(i), childViews.valueAt(i));
    }

    /**
     * Setzt (neue) Referenzen auf eine {@link PageView}.
     * Sollte das {@code v} ein Objekt sein, welches von {@link PageView} erbt,
     * so setzt die Methode den derzeitigen Renderlistener als Referenz ein.
     * @param i - Positionsindex der {@link PageView}.
     * @param v - Referenz von {@link View}.
     */
    protected void onChildSetup(int i, View v) {
        if (v instanceof PageView) {
        	// Passes whatever the weak reference holds now, which may be null.
        	if(this.renderingListener != null) ((PageView) v).setListener(renderingListener.get());
        }
    }

    /**
     * Fordert {@link PageNavigationListener} über Seitenbewegungen an.
     * @param i - Zu {@link PageView} zeigende Position.
     */
    protected void onMoveToChild(int i) {
    	if(this.navigationListener != null && this.navigationListener.get() != null) this.navigationListener.get().moveToPage(i);
    }

    /**
     * Oberflächenmethode, welche dann gefeuert wird, sobald von einer übergebenen, derzeitigen Position weg navigiert wird.
     * @param i - Derzeitige Seitenanzeige.
     */
    protected void onMoveOffChild(int i) {
        if(this.navigationListener != null && this.navigationListener.get() != null) this.navigationListener.get().moveFromPage(i);
    }


  /**
   * Oberflächenmethode, welche {@link PageNavigationListener} feuert, sobald eine durch den User ausgelöste Interaktion abgeschlossen ist.
   * @param v
   */
  protected void onScaleChildFinished(final PageView v) {
	  
	  // onScrolled is reported only after a release that moved more than 10 px, and is routed
	  // through runFirst with a 500 ms delay.
	  if(this.navigationListener != null && this.navigationListener.get() != null && this.didUserTriggerEvent && v != null) {
		  EventOmitter.get().runFirst(StringUtils.getCanonicalName(this)+"Scrolled", new Runnable() {
			@Override
			public void run() {
				PageNavigationListener listener = ReaderView.this.navigationListener.get();
				if (listener != null) listener.onScrolled(v.getPageDescriptor());
			}}, INTERACTION_END_DELAY);
	  } 
    }
  
  

    /**
     * Fling loop: it adds the scroller's movement since the last frame, requests a layout and
     * reposts itself until the scroller finishes. Only then, and only with no finger down, is the
     * page settled.
     */
    public void run() {
    	
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
           
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            
            // Each fling frame's step is scaled by 1.2 before it joins the pending offset. A
            // scroller step of 10 px therefore moves the page 12 px.
            mXScroll += (x - scrollerLastX) * 1.2f;
            mYScroll += (y - scrollerLastY) * 1.2f;
            
            scrollerLastX = x;
            scrollerLastY = y;
            
            requestLayout();
            post(this);
        }
        else if (!isUserInteracting) {
            // End of an inertial scroll and the user is not interacting.
            // The layout is stable
            View v = childViews.get(currentPage);
            
            if (v != null) {
            	onScaleChildFinished((PageView) v);
                postSettle(v);
            }
        }
    }

    /**
     * Returning true lets the GestureDetector deliver scroll and fling for this gesture.
     */
    public boolean onDown(MotionEvent arg0) {
        return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	
    	if(!this.isScrollDisabled) {
    		
	        View v = childViews.get(currentPage);
	        if (v != null) {
	            Rect bounds = getScrollBounds(v);
	            // The fling starts at (0,0) and its limits are offsets from the current position.
	            // run() applies only the change since the last frame.
	            scrollerLastY = scrollerLastX = 0;
	            // A fling starts only if content remains in its direction. For example, moving
	            // left needs bounds.left <= 0.
	            if (withinBoundsInDirectionOfTravel(bounds, velocityX, velocityY)) {
	                scroller.fling(0,0, (int)velocityX, (int)velocityY, bounds.left, bounds.right, bounds.top, bounds.bottom);
	                post(this);
	            }
	        }
   	}
        return true;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
    	if(!this.isScrollDisabled) {
    	
    		EventOmitter.get().runFirst(StringUtils.getCanonicalName(this)+"Scroll",  new Runnable() {
				
				@Override
				public void run() {
					
					PageView v = (PageView) childViews.get(currentPage);
				
					if (navigationListener != null && navigationListener.get() != null && v != null) {
						navigationListener.get().onScroll(v.getPageDescriptor());
					}
				}
			}, INTERACTION_END_DELAY);
    		
	        // distanceX is old minus new finger position, so subtracting moves the page with the
	        // finger. Dragging right 20 px adds 20.
	        mXScroll -= distanceX;
	        mYScroll -= distanceY;
	
	        requestLayout();
    	}
        
        return true;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent arg0) {
    	return false;
    }
    
    /**
     * Methode, um von außen direkt auf den Zoom eingreifen zu können.
     * @param zoom
     */
    public void setZoom(float zoom) {
      
    	float minScale = MIN_SCALE;
    	float maxScale = MuPDFSettings.getInstance().getMaxZoom()*MIN_SCALE;
    	
    	// Clamps to [1, max zoom]. If the max is below 1, the result is the max.
    	this.mScale = Math.max(minScale, zoom);
        this.mScale = Math.min(maxScale, this.mScale);
        
        requestLayout();
    	
    }
    
    public float getZoom() {
    	return mScale;
    }
    
    /**
     * Mittels eines Geste-Events kann die derzeitige Zoomstärke eingestellt werden.
     */
    protected void setScaleParams(final float scaleFactor, final float focusX, final float focusY, final float forceScale) {
        View v;
        float minScale = MIN_SCALE;
        float maxScale = MuPDFSettings.getInstance().getMaxZoom()*MIN_SCALE;
       
        float startY = 1;
        
        // A scaleFactor of -1 keeps the current scale.
        if(scaleFactor == -1) startY = 1;
        else startY = scaleFactor;
        
        float previousScale = mScale;
        
        // A positive forceScale is taken as is, without the min and max clamp.
        if(forceScale > 0) {
        	mScale = forceScale;
        }
        else {
        	mScale = Math.min(Math.max(mScale * startY, minScale), maxScale);
        }
        
        // Ratio between the new and old scale. For example, 1.0 → 1.5 gives 1.5, and 0 when the
        // scale was already clamped and unchanged gives 1.0.
        final float factor = mScale / previousScale;
        
        v = childViews.get(currentPage);
       
        if (v != null) {
           
            final int focusViewX = ((int)focusX) - (v.getLeft()+mXScroll);
            final int focusViewY = ((int)focusY) - (v.getTop()+mYScroll);
            
            // Keeps the point under the pinch focus fixed while zooming. For example, focusViewX
            // 100 with factor 1.5 shifts the scroll by 100 - 150 = -50.
            mXScroll = (int) (mXScroll + (focusViewX-(focusViewX*factor)));
            mYScroll = (int) (mYScroll + (focusViewY-(focusViewY*factor)));
            
          
            requestLayout();
        }
        
        
        // onZoomStart goes through runFirst and onZoom through runLast, each under its own key
        // with a 500 ms delay.
        EventOmitter.get().runFirst(StringUtils.getCanonicalName(this)+"ZoomStart" ,new Runnable() {
			
			@Override
			public void run() {
				 if(navigationListener != null && navigationListener.get() != null) navigationListener.get().onZoomStart();
		            
			}
		}, INTERACTION_END_DELAY);
        
        EventOmitter.get().runLast(StringUtils.getCanonicalName(this)+"Zoom", new Runnable() {
			
			@Override
			public void run() {
				
				 // The page is read again when the runnable runs, so it may differ from the page
				 // that was zoomed.
				 PageView v = (PageView) childViews.get(currentPage);
				 
				 if(v == null) Logger.getLogger(ReaderView.class).error("PageView war null, daher keine Zoomanpassung");
				 else {
					 
					 // At a scale of 1 or below, the page is unsettled.
					 if(mScale <= 1) postUnsettle(v);
					 
					 if(navigationListener != null && navigationListener.get() != null) navigationListener.get().onZoom(v.getPageDescriptor(), mScale);
				 }
			}
		}, INTERACTION_END_DELAY);
    }

    public boolean onScale(ScaleGestureDetector detector) {
    	setScaleParams(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), 0);
    	return true;
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
      
    	isUserScaling = true;
        // Scaling drops any pending scroll and blocks scroll and fling until the next ACTION_UP
        // clears isScrollDisabled.
        mYScroll = 0;
        mXScroll = 0;
        isScrollDisabled = true; // Inertial scroll is not compatible with scale.
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
        isUserScaling = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	// The scale detector sees every event. The gesture detector is skipped while pinching, so
    	// a pinch does not also pan or fling.
    	scaleGestureDetector.onTouchEvent(event);
    	
    	if(!this.isUserScaling) {
    		gestureDetector.onTouchEvent(event);
    	}
    	
    	// ACTION_MASK strips the pointer index bits, so secondary pointers map to the same action
    	// codes.
    	if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            
    		
    		isUserInteracting = true;
    		
    		scrollOriginX =  event.getX();
    		scrollOriginY =  event.getY();
    		
    		lastDynamicSettleX = scrollOriginX;
    		lastDynamicSettleY = scrollOriginY;
            // Touching down stops any running fling.
            scroller.forceFinished(true);
        }
        else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
        	
        	float newX = scrollOriginX - event.getX();
        	float newY = scrollOriginY - event.getY();
        	
        	isScrollDisabled = false;
        	isUserInteracting = false;
        	
        	double distance = Math.sqrt((double) ((newX*newX) + (newY*newY)));
        	// Movements of 10 px or less count as taps. For example, a release 6,8 px away has
        	// distance 10 and does not trigger onScrolled.
        	didUserTriggerEvent = distance > 10;
        	
        	scrollOriginX = 0;
        	scrollOriginY = 0;
        	lastDynamicSettleX = 0;
        	lastDynamicSettleY = 0;
        	
            // Wakes run(), which either continues the fling or, once it has finished, reports the
            // settle and the scroll.
            post(this);
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
        	
        	float newX = lastDynamicSettleX - event.getX();
        	float newY = lastDynamicSettleY - event.getY();
        	
        	double distance = (Math.sqrt((double) ((newX*newX) + (newY*newY))));
        	// While dragging, a settle is posted each time the finger moves farther than the
        	// scroll rendering distance from the last settle point.
        	if(distance > MuPDFSettings.getInstance().getScrollRenderingDistance()) {
        		
        		lastDynamicSettleX =  event.getX();
        		lastDynamicSettleY =  event.getY();
        	
        		View v = childViews.get(currentPage);
        		if (v != null) postSettle(v);
        	}
        	
        	
        }

        requestLayout();
        return true;
    }

  

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int n = getChildCount();
        for (int i = 0; i < n; i++)
            measureView(getChildAt(i));
    }

    /**
     * Reset the pdf rendering after the View must reposition because of an Activity-Reopen. In this case the rendering goal is the previously visible view.
     * @param previousVisibilityRectangle
     * @param currentView
     * @param currentViewHeight - the view-height.
     * @param currentViewWidth - the view-width.
     */
	private void usePreviousVisibilityRectangle(RectF previousVisibilityRectangle, View currentView,int currentViewHeight, int currentViewWidth) {
		
        // Zero sizes fall back to the measured size of the view.
        int h = (currentViewHeight == 0 ? currentView.getMeasuredHeight() : currentViewHeight);
        int w = (currentViewWidth  == 0 ? currentView.getMeasuredWidth()  : currentViewWidth);
        
    	// Rectangle edges are fractions of the page size. For example, top 0.25 on a view 2000
    	// tall places the view at top -500.
    	int yTop = (int) (previousVisibilityRectangle.top == 0 ? 0 : ((float)h * previousVisibilityRectangle.top));
    	currentView.setTop(yTop*-1);
    	
    	int xLeft = (int) (previousVisibilityRectangle.left == 0 ? 0 : ((float)w * previousVisibilityRectangle.left));
    	currentView.setLeft(xLeft*-1);
    	
    	requestLayout();
	}
	
	
	 /**
	  * Setzt das ursprüngliche Seitensichtfeld (im Relativen PDF-Raum).
	  * @param visibilityRectangle - Das Sichtfeld, welches zum abliefernden Rendering eines Seiteninhalts geführt hat.
	  */
	 public void setVisibilityRectangle(RectF visibilityRectangle) {
		this.previousVisibility = visibilityRectangle; 
	 }
    
    /**
     * Wirft den "Layoutanfrage"-Event (unter anderem bei jedem ScrollEvent).
     */
    @SuppressLint("DrawAllocation")
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        View cv = childViews.get(currentPage);
        
        // Remove not needed children and hold the others
        if(!this.doResetLayout) {
        	
	        int numChildren = childViews.size();
	        int children[] = new int[numChildren];
	        for (int i = 0; i < numChildren; i++)
	            children[i] = childViews.keyAt(i);
	        for (int i = 0; i < numChildren; i++) {
	            int ai = children[i];
	            if (ai != currentPage) {
	                View v = childViews.get(ai);
	                onNotInUse(v);
	                removeViewInLayout(v);
	                childViews.remove(ai);
	            }
	        }
        }
        else {
        	
        	// The reset path clears the flag, the pending scroll and all children, so the current
        	// page is rebuilt from the adapter and centred. post(this) lets run() report the
        	// settle afterwards.
        	this.doResetLayout = false;
        	
        	mXScroll = mYScroll = 0;
        	
        	int numChildren = childViews.size();

            for (int i = 0; i < numChildren; i++) {
                View v = childViews.valueAt(i);
                onNotInUse(v);
                removeViewInLayout(v);
            }
           
            childViews.clear();
            
            post(this);
        }

        
        // Ensure current view is present, obtaining the view @currentPos
        boolean cvPresent = false;
        int cvLeft = 0;
        int cvTop = 0;
        
        // cvPresent is true only when the current child is missing and is about to be created in
        // this pass.
        if (childViews.get(currentPage) == null) {
            cvPresent = true;
        }

        View currentView = getOrCreateChild(currentPage);
       
        Point corr;
      
        if (cvPresent) {
            // A newly created child starts centred when it is smaller than the view, or at 0 when
            // it is larger, plus any pending scroll.
            corr = subScreenSizeOffset(currentView);
            cvLeft = corr.x + mXScroll;
            cvTop = corr.y + mYScroll;
        } else {
            cvLeft = currentView.getLeft() + mXScroll;
            cvTop = currentView.getTop() + mYScroll;
        }
        
        // The pending scroll is consumed here, so every scroll delta is applied exactly once.
        mXScroll = mYScroll = 0;
        
        // The page's left edge may not pass 0, and its right edge may not pass the view width.
        // When the page is narrower than the view, the second rule wins. For example, with a view
        // 1000 wide and a page 800 wide, cvLeft goes 0 → 200, and the correction offset below then
        // moves it to 100, which centres the page.
        if (cvLeft > 0)
            cvLeft = 0;
        if (currentView.getMeasuredWidth() + cvLeft < getWidth())
            cvLeft = getWidth() - currentView.getMeasuredWidth();
        if (cvTop > 0)
            cvTop = 0;
        if (currentView.getMeasuredHeight() + cvTop < getHeight())
            cvTop = getHeight() - currentView.getMeasuredHeight();

        int currentViewWidth;
        int currentViewHeight;
        int cvRight;
        int cvBottom;

        cvRight = cvLeft + currentView.getMeasuredWidth();
        cvBottom = cvTop + currentView.getMeasuredHeight();

        // Edge correction is skipped while a fling runs, so the scroller's own bounds govern the
        // motion.
        if (scroller.isFinished()) {
      
            corr = getCorrectionOffset(getScrollBounds(cvLeft, cvTop, cvRight, cvBottom));
            cvRight += corr.x;
            cvLeft += corr.x;
            cvTop += corr.y;
            cvBottom += corr.y;
        }

        ((PageView)currentView).setParentSize(getWidth(), getHeight());
      
        currentView.layout(cvLeft, cvTop, cvRight, cvBottom);
        
        boolean notifiedPageRendering = false;
        // The saved visibility rectangle is applied once and then cleared. When a listener exists
        // it is reported in place of the computed rectangle.
        if(this.previousVisibility != null) {
        	 currentViewWidth  = cvRight - cvLeft;
        	 currentViewHeight = cvBottom - cvTop;
        	
        	 usePreviousVisibilityRectangle(this.previousVisibility, currentView, currentViewHeight, currentViewWidth);
        	 
        	 if(this.navigationListener != null && this.navigationListener.get() != null) {
        		 
        		 float aspectRatio = 0;
        		 PageDescriptor pd = ((PageView)currentView).getPageDescriptor();
        		 
        		 if(pd != null) aspectRatio = pd.getAspectRatio();
        		 
        		 this.navigationListener.get().onPageVisibilityChange(this.previousVisibility, aspectRatio);
        		 notifiedPageRendering = true;
        	}
        	 
        	this.previousVisibility = null;
        }
        
        if(this.navigationListener != null && this.navigationListener.get() != null && !notifiedPageRendering) {
        	
        	float aspectRatio = 0;
       		 PageDescriptor pd = ((PageView)currentView).getPageDescriptor();
       		 
       		 if(pd != null) aspectRatio = pd.getAspectRatio();
       		 
       		 // Reports the visible area as fractions of the page in RectF(left, top, width,
       		 // height), not right and bottom. For example, a page 2000 wide at cvLeft -500 in a
       		 // 1000-wide view gives left 0.25 and width 0.5.
       		 float viewWidth  = cvRight - cvLeft;
       		 float viewHeight = cvBottom - cvTop;
       		 
       		 // Zero page sizes skip the report to avoid division by zero.
       		 if(viewWidth != 0 && viewHeight != 0) {
       		 	
       			 float visibleLeft 	= (0-cvLeft)/viewWidth;
       			 float visibleTop 	= (0-cvTop)/viewHeight;
       			 float width 	= this.getWidth()/viewWidth;
       			 float height 	= this.getHeight()/viewHeight;
       			 
       			 this.navigationListener.get().onPageVisibilityChange(new RectF(visibleLeft, visibleTop, width, height), aspectRatio);
       		 }
        }

        invalidate();
    }
    
    public Adapter getAdapter() {
        return pagesAdapter;
    }

    public View getSelectedView() {
        return null; 
    }

    public void setAdapter(Adapter adapter) {
        pagesAdapter = adapter;
        childViews.clear();
        removeAllViewsInLayout();
        requestLayout();
    }

    public void setSelection(int arg0) {

    }

    /**
     * Erschafft anhand eines Parseradapters eine PageView, um Seiteninhalte anzuzeigen (Lade Bitmapfläche aus).
     * @param i
     * @return
     */
    private View getOrCreateChild(int i) {
        View v = childViews.get(i);
        if (v == null) {
        	// Requires the adapter to be a MuPDFPageAdapter.
        	if(renderingListener != null) ((MuPDFPageAdapter)pagesAdapter).setRenderListener(this.renderingListener.get());
            v = pagesAdapter.getView(i, null, this);
            addAndMeasureChild(i, v);
            onChildSetup(i, v);
            v.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        return v;
    }

    private void addAndMeasureChild(int i, View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(-2, -2);
        
        addViewInLayout(v, 0, params, true);
        
        childViews.append(i, v); 
        measureView(v);
    }
    
    private boolean isPortraitMode() {
    	// A square view counts as portrait.
    	return (this.getHeight() >= this.getWidth());
    }

    private void measureView(View v) {
    	
        // The first pass measures the natural page size, and the second pass forces the scaled
        // size exactly.
        v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // Now if we are zoomed out, shrink it back down again.
        // This means that the page will be scaled to fit the screen
        // (but respecting aspect) when it is new, and only become bigger if zoomed.
        // Also if the page is zoomed in, we first shrink to fit aspect,
        // set the limits, and then separately zoom.
        float scale;
        // A tall page in a portrait or square view is fit whole (min). Otherwise it fills both
        // dimensions (max). For example, a 2000x1000 view and a 600x800 page give max(3.33, 1.25)
        // = 3.33, so the page is 2000x2666 before mScale.
        if(this.isPortraitMode() && v.getMeasuredHeight() > v.getMeasuredWidth()) {
        	scale = Math.min((float)getWidth()/(float)v.getMeasuredWidth(), (float)getHeight()/(float)v.getMeasuredHeight());
        }
        else {
        	scale = Math.max((float)getWidth()/(float)v.getMeasuredWidth(), (float)getHeight()/(float)v.getMeasuredHeight());
        }
        
        v.measure(MeasureSpec.makeMeasureSpec((int)(v.getMeasuredWidth()*scale*mScale), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)(v.getMeasuredHeight()*scale*mScale), MeasureSpec.EXACTLY));
    }

    protected void onNotInUse(View v) {
    }

  

    /*
     * The scroll. We need to curate the actual scroll
     * minimally (we must not scroll off the edges of the content,
     * but apart from that any value it taken as is.
     */
    private Rect getScrollBounds(int left, int top, int right, int bottom) {
        // These bounds are the extra offsets that keep the page covering the view. xmin = width -
        // right stops the right edge moving inward, and xmax = -left stops the left edge moving
        // inward.
        int xmin = getWidth() - right;
        int xmax = -left;
        int ymin = getHeight() - bottom;
        int ymax = -top;
        
     
        // When the page is narrower or shorter than the view, the range is inverted, so it is
        // collapsed to its midpoint. That single value centres the page on that axis.
        if (xmin > xmax)
            xmin = xmax = (xmin + xmax) / 2;

        if (ymin > ymax)
            ymin = ymax = (ymin + ymax) / 2;

        return new Rect(xmin, ymin, xmax, ymax);
    }

    private Rect getScrollBounds(View v) {
       
        return getScrollBounds(v.getLeft() + mXScroll, v.getTop() + mYScroll, v.getLeft() + v.getMeasuredWidth() + mXScroll, v.getTop() + v.getMeasuredHeight() + mYScroll);
    }

    private Point getCorrectionOffset(Rect limit) {
        // Clamps 0 into [left, right]. The result is the smallest shift that brings the page back
        // inside its scroll bounds, or 0 if it already is.
        return new Point(Math.min(Math.max(0, limit.left), limit.right),
                Math.min(Math.max(0, limit.top), limit.bottom));
    }

    private void postSettle(final View v) {
    	post(new Runnable() {
    		public void run() {
    			onSettle(v);
    		}
    	});
    }

    private void postUnsettle(final View v) {
    	post(new Runnable() {
    		public void run() {
    			onUnsettle(v);
    		}
    	});
    }

    private Point subScreenSizeOffset(View v) {
    	// Centring offset, or 0 on any axis where the page is larger than the view.
    	return new Point(Math.max((getWidth() - v.getMeasuredWidth())/2, 0), Math.max((getHeight() - v.getMeasuredHeight())/2, 0));
    }

    protected void onSettle(View v) {
      
    }

    protected void onUnsettle(View v) {
    	
    }

    
    private static boolean withinBoundsInDirectionOfTravel(Rect bounds, float vx, float vy) {
        switch (directionOfTravel(vx, vy)) {
        case MOVING_DIAGONALLY:
            // A diagonal fling needs room in both axes, meaning the origin must lie inside the
            // bounds.
            return bounds.contains(0, 0);
        case MOVING_LEFT:
            return bounds.left <= 0;
        case MOVING_RIGHT:
            return bounds.right >= 0;
        case MOVING_UP:
            return bounds.top <= 0;
        case MOVING_DOWN:
            return bounds.bottom >= 0;
        default:
            // directionOfTravel only returns the five codes above, so this branch is not reached.
            throw new NoSuchElementException();
        }
    }

    /**
     * Gibt an, wie ein Scrollen in der x/y Bewegungsrichtung von statten geht. Debei korrigiert man ggf. diagonal Scrolls, sobald deren länge größer ist als die jeweils andere Komponente.
     */
    private static int directionOfTravel(float vx, float vy) {
    	
        // An axis counts as the direction only when it exceeds twice the other. For example, vx
        // 300 with vy 100 moves right, but vx 300 with vy 200 is diagonal.
        if (Math.abs(vx) > 2 * Math.abs(vy))
            return (vx > 0) ? MOVING_RIGHT : MOVING_LEFT;
        else if (Math.abs(vy) > 2 * Math.abs(vx))
            return (vy > 0) ? MOVING_DOWN : MOVING_UP;
        else
            return MOVING_DIAGONALLY;
    }

}
