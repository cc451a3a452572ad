/*
 * Drives a finger drag of a quiz answer, in which a floating popup copy of the dragged text or
 * image follows the touch while registered drop zones are told when it enters, leaves or is
 * released. init must run first, since it creates the zone collections and records the screen
 * size. startDragging shows the popup and swaps the activity window's callback for its own. From
 * then on each touch goes to callback.dispatchTouchEvent, which runs checkDropZones and moves the
 * popup; on ACTION_UP or ACTION_CANCEL it dismisses the popup and restores the saved callback.
 */
package com.zenradex.phototrial.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.activities.QuizQuestionPageActivity;
import com.zenradex.phototrial.views.PlaceParentRelativeLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DragDropManager {

	
	private static DragDropManager instance;
	/**
	 * Creates the instance on first call; every caller then shares its zones, popup and drag
	 * state.
	 */
	public static DragDropManager getInstance(){
		if(instance == null)
			instance = new DragDropManager();
		return instance;
	}
	
	private DragDropManager(){}
	

    private List<View> dropZones;
	private Map<View, DropZoneListener> dropZoneListeners;
	/**
	 * Per-zone state: 0 while the touch is outside the zone, 1 once it has entered.
	 */
	private Map<View, Integer> dropZoneStates;
	private View dragViewCopy;
	private PopupWindow popup;
	private Rect rect;
	private Object item;
	private Activity mActivity;
	/**
	 * The activity's own window callback, saved in startDragging and put back when the touch ends.
	 */
	private Window.Callback callbackDefault;
	private ImageView view;
	private MotionEvent firstEvent;
	protected TextView textView;
	/**
	 * Set on each move when the popup's top-left corner is near the top, right or bottom screen
	 * edge; read on ACTION_UP.
	 */
	private boolean outOfWindow;
	/**
	 * Quiz type given to init; the touch callback branches on it, with 6 for text and 7 for
	 * images.
	 */
	private int quizType;
	/**
	 * Usable display size from getMetrics, used by the edge test.
	 */
	protected int width;
	private int height;
	protected int realWidth, realHeight;

	/**
	 * First move point of a gesture, kept while touchFixed is true.
	 */
	float firstX, firstY;
	boolean touchFixed;
	
	/**
	 * Callbacks from checkDropZones; each gets the zone view and the item passed to startDragging.
	 */
	public interface DropZoneListener {

		public void OnOutWindow(View view, Object dragedViewContainer);
		public void OnDragZoneEntered(View view, Object dragedViewContainer);
		public void OnDragZoneLeft(View view, Object dragedViewContainer);
		public void OnDropped(View view, Object dragedViewContainer);
	}

	/**
	 * Must run before the other methods; calling it again discards all registered zones.
	 */
	public void init(Activity activity, int quizType){
		this.quizType = quizType;
		this.mActivity = activity;
		dropZones = new ArrayList<View>();
		dropZoneListeners = new HashMap<View, DragDropManager.DropZoneListener>();
		dropZoneStates = new HashMap<View, Integer>();
		rect = new Rect();
		getDisplayMetrics(mActivity);
	}
	
	/**
	 * Uses the activity stored by init for the usable size. On API 17 and later getRealMetrics
	 * gives the full size; before that, getRawWidth and getRawHeight are called by reflection, and
	 * on failure realWidth and realHeight keep their old values.
	 */
	public void getDisplayMetrics (Activity activity) {
		    DisplayMetrics displaymetrics = new DisplayMetrics();
	        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        height = displaymetrics.heightPixels;
	        width = displaymetrics.widthPixels;
		    
		    DisplayMetrics metrics = new DisplayMetrics();
		    Display mDisplay = activity.getWindowManager().getDefaultDisplay();

            if (Build.VERSION.SDK_INT >= 17){
               
                    mDisplay.getRealMetrics(metrics);
                    realWidth = metrics.widthPixels;
                    realHeight = metrics.heightPixels;
           
            } else {
               
				try {
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					Method mGetRawW = Display.class.getMethod("getRawWidth");
               
	                try {
						realWidth = (Integer) mGetRawW.invoke(mDisplay);
						realHeight = (Integer) mGetRawH.invoke(mDisplay);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {

					e.printStackTrace();
				}
            }
	  
	}
	
	/**
	 * Each zone starts in state 0. Adding a view twice lists it twice, so it is tested twice per
	 * event.
	 */
	public void addDropZone (final View view, final DropZoneListener listener) {
		dropZones.add(view);
		dropZoneListeners.put(view, listener);
		dropZoneStates.put(view, 0);
	}

	public void clearZones() {
		dropZones.clear();
		dropZoneListeners.clear();
		dropZoneStates.clear();
	}

	public void clearZone(final View view){
		dropZones.remove(view);
		dropZoneListeners.remove(view);
		dropZoneStates.remove(view);
	}

	/**
	 * Hit-tests each zone's drawing rectangle, shifted by its window position, against the raw
	 * touch point. From 0, entering fires OnDragZoneEntered and sets 1; from 1, leaving fires
	 * OnOutWindow on ACTION_UP or OnDragZoneLeft otherwise and sets 0, and ACTION_UP inside fires
	 * OnDropped and keeps 1.
	 */
	private void checkDropZones (final MotionEvent event) {
		// Every zone's change goes to every registered listener, not only that zone's own.
		HashSet<DropZoneListener> zoneListeners = new HashSet<DropZoneListener>(dropZoneListeners.values());
		for (int i = 0; i < dropZones.size(); i++) {
			View view = dropZones.get(i);
			int[] loc = new int[2];
			view.getLocationInWindow(loc);
			view.getDrawingRect(rect);
			rect.offset(loc[0], loc[1]);
			boolean contains = rect.contains((int) event.getRawX(), (int) event.getRawY());
			int currState = dropZoneStates.get(view);
			
				switch (currState) {
				// OnDropped fires only for a zone entered on an earlier event; an ACTION_UP that
				// is the first event inside a zone fires only OnDragZoneEntered.
				case 0:
					if (contains) {
			        		for (DropZoneListener listener : zoneListeners) {
								listener.OnDragZoneEntered(view, item);
							}
							dropZoneStates.put(view, 1);
			        	
					}
					else
					if (contains && event.getAction() == MotionEvent.ACTION_UP) {
					}
					break;
				case 1:
					if (!contains) {
						if(event.getAction() == MotionEvent.ACTION_UP){
							for (DropZoneListener listener : zoneListeners) {
								listener.OnOutWindow(view, item);
							}
							dropZoneStates.put(view, 0); 
			
						}
							else{
							for (DropZoneListener listener : zoneListeners) {
								listener.OnDragZoneLeft(view, item);
							}
							dropZoneStates.put(view, 0); 
							}
					}
					
					else {
						if(event.getAction() == MotionEvent.ACTION_UP){
							for (DropZoneListener listener : zoneListeners) {
								listener.OnDropped(view, item);
							}
							dropZoneStates.put(view, 1);
						}
					}
					
				}
			
			}
		}

	
	          
	/**
	 * Builds the floating copy and starts capturing touches; the quizType argument picks the copy,
	 * while the callback uses the type given to init. Type 6 shows the text in a styled TextView
	 * the size of the dragged view, and type 7 shows a bitmap snapshot of it.
	 */
	public void startDragging(View _dragViewCopy, Object item, int quizType, String text, float touchX, float touchY){
		
		this.item = item;
		dragViewCopy = _dragViewCopy;
		
		textView = new TextView(mActivity);
		view = new ImageView(mActivity);

		// While a big image is shown, the image copy stays hidden until the drag actually starts
		// moving.
		if (AppManager.isIsBigImageExist()) {
			view.setVisibility(View.INVISIBLE);
		}

		
		int width, height;
		
        int _touchX = (int)touchX;
        int _touchY = (int) touchY;
        switch (quizType) {
		case 6:
			
				width =  _dragViewCopy.getWidth();
				height = _dragViewCopy.getHeight();

				textView.measure(width, height);
				textView.setLayoutParams(
						new TableLayout.LayoutParams(
				        		width,
				        		height));
				textView.setBackgroundResource(R.drawable.bg_draggable_text);
	            textView.setText(text);
				textView.setPadding(10, 0, 10, 0);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.draggable_text_size));
				textView.setTextColor(mActivity.getResources().getColor(R.color.answer_text_color));
		
				popup = new PopupWindow(textView, width, height);
				
                
				break;
		case 7:
			view.measure(_dragViewCopy.getWidth(), _dragViewCopy.getHeight());

    		// Draws the dragged view into a bitmap of its own size, so the popup looks like the
    		// view now.
    		Bitmap returndBitmap = Bitmap.createBitmap(_dragViewCopy.getWidth(),
    				_dragViewCopy.getHeight(),
    				Bitmap.Config.ARGB_8888);
    		Canvas canvass = new Canvas(returndBitmap);
    		_dragViewCopy.draw(canvass);
                view.setImageBitmap(returndBitmap);

    	        popup = new PopupWindow(view, _dragViewCopy.getWidth(), _dragViewCopy.getHeight());
				break;
			default:
				break;
			}
        
			// WRAP_CONTENT makes the popup size itself to its content instead of the constructor's
			// explicit size.
			popup.setWindowLayoutMode(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);			
	 	    popup.setAnimationStyle(2);

			// Places the copy at the dragged view's window position, so it first covers the
			// original.
			int location[] = new int[2];
			_dragViewCopy.getLocationInWindow(location);

			popup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1]);			
			// Saved first because ACTION_UP and ACTION_CANCEL restore it; afterwards the window
			// sends its events below.
			callbackDefault = mActivity.getWindow().getCallback(); 
	 	    mActivity.getWindow().setCallback(callback);
		
	}
	
	/**
	 * Apart from dispatchTouchEvent, every method only logs and returns false, null or nothing;
	 * none passes an event on to callbackDefault.
	 */
	private Window.Callback callback  = new Window.Callback() {

		@Override
		public boolean dispatchGenericMotionEvent(MotionEvent event) {
			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, dispatchGenericMotionEvent");
			return false;
		}
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, dispatchKeyEvent");
			return false;
		}
		
		@Override
		public boolean dispatchKeyShortcutEvent(KeyEvent event) {
			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, dispatchKeyShortcutEvent");
			return false;
		}
		
		@Override
		public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, dispatchPopulateAccessibilityEvent");
			return false;
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			 	    // Zones are checked before the switch, so ACTION_UP reaches OnDropped or
			 	    // OnOutWindow before the popup is dismissed.
			 	    checkDropZones(event);
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
		    	      Log.i("------------ DragManager","dispatchTouchEvent, MotionEvent.ACTION_DOWN");		    	     
                      break;
			
			case 	MotionEvent.ACTION_MOVE:  
				 if(firstEvent==null){
					 firstEvent = MotionEvent.obtain(event);
				 }

				// popup position centred on the touch point
				float dt_x = event.getRawX() + (-popup.getWidth() / 2);
			    // With the finger at (300, 500) and a 200 by 80 popup, the corner goes to (200,
			    // 460).
			    float dt_y = event.getRawY() + (-popup.getHeight() / 2);
		        
				// Until a drag has begun, the popup stays put and the code only checks whether the
				// finger has moved far enough to start one.
				if (!AppManager.isIsMoving()) { 
					switch (quizType) {
					case 6:
						// Text picked from the answer area starts dragging only after moving more
						// than 20 px on either axis; otherwise any move starts it. From (100,
						// 100), a move to (115, 122) starts it, since 22 > 20.
						if (AppManager.isAnswerParentRelativeLayout) {


							if (!touchFixed) {
								firstX = event.getRawX();
								firstY = event.getRawY();
								touchFixed = true;
							}

							if (Math.abs( ((int)event.getRawX() - firstX)) > 20 || Math.abs(((int)event.getRawY() - firstY)) > 20) {

								// Starting a drag clears canDoJump, so ACTION_UP will not treat
								// the touch as a tap.
								QuizQuestionPageActivity.removeSelectedText();
								AppManager.canDoJump = false;
								AppManager.setIsMoving(true);
								}
								} else	
									{
										QuizQuestionPageActivity.removeSelectedText();
										AppManager.canDoJump = false;
										AppManager.setIsMoving(true);
									} 
						break;
					case 7:
						if (!touchFixed) {
							firstX = event.getRawX();
							firstY = event.getRawY();
							touchFixed = true;

							}

							
						
						// Images start after more than 2 px on either axis; starting also closes
						// any big image and clears canMakeBigger.
						if (Math.abs( ((int)event.getRawX() - firstX)) > 2 || Math.abs(((int)event.getRawY() - firstY)) > 2) {
								QuizQuestionPageActivity.removeSelectedImage();

								if (AppManager.isIsBigImageExist()) {
									QuizQuestionPageActivity.removeBigImage();
								}

								AppManager.canMakeBigger = false;
								AppManager.setIsMoving(true);
							}

							break;
						default:
							break;

						}

				} else {
						// The popup follows only from the move after the one that starts the drag;
						// -1 keeps its current size.
						popup.update((int) dt_x, (int) dt_y, -1, -1);
						if (view.getVisibility() == View.INVISIBLE) {
							view.setVisibility(View.VISIBLE);
						}

							
					}

				
				// Tests the popup's top-left corner against the usable size, recomputed on every
				// move: 10 px at the top, and 50 px at right and bottom with hardware back and
				// home keys, else 100 px; the left edge is not tested. On a 1080 px wide screen,
				// dt_x 1000 is inside with the keys, outside without.
				boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

		        if(hasBackKey && hasHomeKey){
		        	if(dt_y<10 || dt_x>width-50 || dt_y>height-50)
		        	{
		            	outOfWindow = true;
		        	}
		        	else
		        	{
		        		outOfWindow = false;
		        	}
     
		        } else {
		        	if(dt_y<10 || dt_x>width-100 || dt_y>height-100)
		        	{
		        		outOfWindow = true;
		        	}
		        	else
		        	{
		        		outOfWindow = false;
		        	}
		        	
		        }   
				break;
				
			case MotionEvent.ACTION_OUTSIDE:
	    	    Log.i("------------ DragManager","dispatchTouchEvent, MotionEvent.ACTION_OUTSIDE");		    	     									
				break;
				
			case MotionEvent.ACTION_CANCEL:
		    	 Log.i("------------ DragManager","dispatchTouchEvent, MotionEvent.ACTION_CANCEL");		    	     									
				// The touch ends without a drop or a tap: a dragged item goes back to its answer
				// cell, and the flags, the popup and the activity callback end as on ACTION_UP.
				AppManager.isAnswerParentRelativeLayout = false;
				touchFixed = false;
				// Only a drag that had begun sends its item back; a plain touch just ends.
				if (AppManager.isIsMoving()) {
					if (quizType == 6) {
						QuizQuestionPageActivity.textOutOFWindow();
					} else if (quizType == 7) {
						QuizQuestionPageActivity.imageOutOFWindow();
					}
				}
				AppManager.setIsMoving(false);
				outOfWindow = false;
				AppManager.canDoJump = false;
				popup.dismiss();
				mActivity.getWindow().setCallback(callbackDefault);
				break;

			case MotionEvent.ACTION_UP:
				Log.i("AppManager.isIsMoving() ======= "," "+ AppManager.isIsMoving());
				AppManager.isAnswerParentRelativeLayout = false;

				touchFixed = false;


				AppManager.setIsMoving(false);

				// Calls the activity's out-of-window handler for the quiz type, then clears the
				// flag for the next gesture.
				if (outOfWindow) {
					switch (quizType) {

					case 6:
						QuizQuestionPageActivity.textOutOFWindow();
						break;
					case 7:
						QuizQuestionPageActivity.imageOutOFWindow();
						break;
					default:
						break;
					}
					outOfWindow = false;
				}

				// A drag that passed the threshold has cleared canDoJump or canMakeBigger, so only
				// a tap reaches jumpSelectedText or makeBiggerSelectedImage; an image inside a
				// PlaceParentRelativeLayout is not enlarged.
				if (quizType == 6 && AppManager.canDoJump) {

					QuizQuestionPageActivity.jumpSelectedText();
					}

				else if (quizType == 7 && AppManager.canMakeBigger) {
					if (!(dragViewCopy.getParent() instanceof PlaceParentRelativeLayout)) {
						QuizQuestionPageActivity.makeBiggerSelectedImage();
					}
				}
				// A tap or drag is over: the next one jumps only if it starts in the answer area.
				AppManager.canDoJump = false;

				// Dismissing the popup and restoring callbackDefault end the capture, so the
				// activity gets touches again.
				popup.dismiss();

				mActivity.getWindow().setCallback(callbackDefault);
				break;
			 
			default:
				break;
			}		
			return false;

		}
		
		@Override
		public boolean dispatchTrackballEvent(MotionEvent event) {
			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, dispatchTrackballEvent");
			return false;
		}
		
		@Override
		public void onActionModeFinished(ActionMode mode) {
			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onActionModeFinished");

		}
		
		@Override
		public void onActionModeStarted(ActionMode mode) {
			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onActionModeStarted");

		}
		
		@Override
		public void onAttachedToWindow() {
			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onAttachedToWindow");
			
		}
		
		@Override
		public void onContentChanged() {
			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onContentChanged");

		}
		
		@Override
		public boolean onCreatePanelMenu(int featureId, Menu menu) {

			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onCreatePanelMenu");
			return false;
		}
		
		@Override
		public View onCreatePanelView(int featureId) {

			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onCreatePanelView");
			return null;
		}
		
		@Override
		public void onDetachedFromWindow() {

			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onDetachedFromWindow");
			
		}
		
		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) {

			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onMenuItemSelected");
			return false;
		}
		
		@Override
		public boolean onMenuOpened(int featureId, Menu menu) {

			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onMenuOpened");
			return false;
		}
		
		@Override
		public void onPanelClosed(int featureId, Menu menu) {
			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onPanelClosed");
		}
		
		@Override
		public boolean onPreparePanel(int featureId, View view, Menu menu) {

			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onPreparePanel");
			return false;
		}

		@Override
		public boolean onSearchRequested() {
			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onSearchRequested");
			return false;
		}

		@Override
		public boolean onSearchRequested(SearchEvent searchEvent) {
			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onSearchRequested");
			return false;
		}

		@Override
		public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {

			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onWindowAttributesChanged");
			
		}
		
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
	
			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onWindowFocusChanged");
			
		}

		@Override
		public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {

			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onWindowStartingActionMode");
			return null;
		}

		@Override
		public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
			Log.i("-!-!-!-!-!-!-!-!-!-!-!- DragManager","Window.Callback callback, onWindowStartingActionMode");
			return null;
		}

}; 
	
}
