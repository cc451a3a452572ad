/*
 * Holds process-wide app state: a lazily created singleton with the current user, course, progress
 * and login flag, plus static session id, drawer views and UI flags, along with helpers that act
 * on this state. getLocalData rebuilds the singleton from the package's SharedPreferences keys
 * statisticJson, courseJson and user, so anything set on the old instance is lost. initMenu binds
 * the calling activity's drawer into static fields, which openCloseDrawer and the listeners from
 * setInfoBarMenuListener then use. Logout wipes preferences except the cached course, reloads
 * state and returns to the module page, while loginWithoutActivate stores a parsed user and
 * session id.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.zenradex.phototrial.activities.AboutPageActivity;
import com.zenradex.phototrial.activities.AchievementsActivity;
import com.zenradex.phototrial.activities.EditPageActivity;
import com.zenradex.phototrial.activities.LeaderboardPageActivity;
import com.zenradex.phototrial.activities.LoadingActivity;
import com.zenradex.phototrial.activities.LoginPageActivity;
import com.zenradex.phototrial.activities.ModulePageActivity;
import com.zenradex.phototrial.activities.ProfilePageActivity;
import com.zenradex.phototrial.activities.SimilarCoursesPageActivity;
import com.zenradex.phototrial.activities.TutorialPageActivity;
import com.zenradex.phototrial.adapters.MenuAdapter;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.Course;
import com.zenradex.phototrial.models.MenuItem;
import com.zenradex.phototrial.models.Progress;
import com.zenradex.phototrial.models.User;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;
import com.zenradex.phototrial.utils.DeviceInfo;
import com.zenradex.phototrial.utils.JsonParser;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppManager
{
	/**
	 * Static, so clearInstance and getLocalData leave it as it is; it stays "-1" until
	 * setSessionId stores another value, as loginWithoutActivate does.
	 */
	public static String sessionId = "-1";
    private static Boolean isActivated = true;
	/**
	 * Replaced, not nulled, by clearInstance, so getInstance never returns null after the first
	 * call.
	 */
	private static AppManager instance = null;
	private DeviceInfo devInf;
	/**
	 * Static but rewritten by every constructor call from the secret string resource.
	 */
	private static String secret;
	static String appName;
	private User currentUser;
	/**
	 * Set by each constructor; isConnectedToInternet, getLocalData and Logout read preferences and
	 * services through it.
	 */
	private static Context mContext;
	private int courseId;
	private static int quizType;

    /**
     * LOGOUT_OK and LOGOUT_FAILED go under LOGOUT_STATE as an extra on LoadingActivity intents: OK
     * from menu entry 8 before logging out, FAILED from internetFailed when there is no
     * connection.
     */
    public static final int LOGOUT_OK = 0;
    public static final int LOGOUT_FAILED = 1;

    public static final String LOGOUT_STATE = "AppManager.logout";

    /**
     * Reset to false by Logout.
     */
    public static boolean fromDialog = false;

    public static boolean lessonCompleted = false;
    public static boolean CourseIsUpdated = false;
    public static boolean fromMain = false;
    public static boolean IsStatSorted = false;

    private Progress progress;
    private Course course;

    private static ActionBarDrawerToggle mDrawerToggle;

    private static DrawerLayout mDrawerLayout;
    private static ListView mDrawerList;

    /**
     * Static, so it survives clearInstance and getLocalData.
     */
    private static int currentLesson = 0;
    private int completesCount;
    /**
     * Read and written directly (initMenu, Logout) as well as through getIsLoggedIn and
     * setIsLoggedIn; unboxed in boolean conditions in initMenu.
     */
    Boolean isLoggedIn;

    public static boolean isMoving = false;
    public static boolean isBigImageExist = false;

	/**
	 * Each construction also refreshes the statics secret, appName and mContext from the given
	 * context; the instance starts logged out with a completes count of zero.
	 */
	public AppManager(Context ctx)
	{
		secret = ctx.getResources().getString(R.string.secret);
		appName = ctx.getPackageName();
        isLoggedIn = false;
        completesCount = 0;
        mContext = ctx;
	}
	/**
	 * The first call builds the instance from SoloApp's static context, which is only set once
	 * SoloApp.onCreate has run.
	 */
	public static AppManager getInstance()
	{
        if(instance == null)
        {
            instance = new AppManager(SoloApp.getContext());
        }
		return instance;
	}

    /**
     * Resets per-instance state (user, course, progress, login flag, completes count) while static
     * fields such as sessionId, drawer views and flags keep their values.
     */
    public static void clearInstance()
    {
        instance = new AppManager(SoloApp.getContext());
    }

	/**
	 * Epoch seconds cast to int; the millisecond remainder is dropped, so 1,500,000,999 ms gives
	 * 1,500,000.
	 */
	public static int getCurrentSeconds()
	{
		return (int)(System.currentTimeMillis() / 1000);
	}
    public static String getUniqueId(Context ctx)
    {
        // Returns the device's ANDROID_ID from secure settings.
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Order matters: clearInstance runs before any setter, so every value below lands on the fresh
     * instance and nothing from the old one survives.
     */
    public static void getLocalData()
    {
    	// Same preferences file that Logout and loginWithoutActivate write, because the
    	// constructor sets appName from getPackageName.
    	SharedPreferences sPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	setIsActivated(true);
    	clearInstance();
        
    	// Placeholder progress and fresh device info; the branch below replaces the progress when
    	// saved statistics exist.
    	getInstance().setProgress(new Progress());
        getInstance().setDevInf(new DeviceInfo(mContext));
       
        // A missing key and an empty string both mean no saved statistics, because the default
        // passed to getString is "".
        if (!sPref.getString("statisticJson", "").equals(""))
        {
            getInstance().setProgress(JsonParser.StatisticParser(sPref.getString("statisticJson", "")));
        }
        else
        {
            getInstance().setProgress(new Progress());
        }
        // Falls back to an empty Course so getCourse is not null after this method.
        if (!sPref.getString("courseJson", "").equals(""))
        {
            getInstance().setCourse(JsonParser.CourseParser(sPref.getString("courseJson", "")));
        }
        else
            getInstance().setCourse(new Course());
        // Login state comes only from a non-empty saved user; the isLogin boolean written
        // elsewhere is not consulted here.
        if (!sPref.getString("user", "").equals(""))
        {
            getInstance().setIsLoggedIn(true);
            getInstance().setCurrentUser(JsonParser.SignInParser(sPref.getString("user", "")));
        }
        else
        {
            getInstance().setIsLoggedIn(false);
        }
    }

	public static String getDeviceVersion()
	{
		return Build.VERSION.RELEASE;
	}
	

	/**
	 * Avoids repeating the brand: manufacturer "HTC" with model "HTC One" gives "HTC One", while
	 * "samsung" with "SM-G900" gives "Samsung SM-G900". The startsWith check is case-sensitive.
	 */
	public static String getDeviceName()
	{
      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      if (model.startsWith(manufacturer)) {
        return capitalize(model);
      } 
      return capitalize(manufacturer) + " " + model;
    }
    /**
     * Uppercases only the first character: "abc" becomes "Abc", "ABC" is returned unchanged, and
     * null or "" gives "".
     */
    public static String capitalize(String s) {
      if (s == null || s.length() == 0) {
        return "";
      }
      char first = s.charAt(0);
      if (Character.isUpperCase(first)) {
        return s;
      } else {
        return Character.toUpperCase(first) + s.substring(1);
      } 
    }
    /**
     * Matches with Android's Patterns.EMAIL_ADDRESS rather than EMAIL_REGEX; null returns false.
     */
    public boolean isValidEmail(CharSequence target) {
		if (target == null) {
		return false;
		} else {
		return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
		}


    /**
     * All work runs on a new thread, so the caller returns at once; the steps inside run in order
     * on that thread.
     */
    public static void Logout(final Activity activity)
    {
        Thread mTread = new Thread()
        {
            public void run()
            {
                AppManager.getInstance().isLoggedIn = false;
                fromDialog = false;
                // Closes the active Facebook session and clears its cached token; if none is
                // active, one is created from mContext and set active so that its token store can
                // still be cleared.
                Session session = Session.getActiveSession();
                if ( session != null)
                {
                    if (!session.isClosed())
                    {
                        session.closeAndClearTokenInformation();
                    }
                }
                else
                {
                    session = new Session(mContext);
                    Session.setActiveSession(session);
                    session.closeAndClearTokenInformation();
                }
                SharedPreferences sPref = AppManager.getmContext().getSharedPreferences(AppManager.getAppName(), Context.MODE_PRIVATE);
                // Keeps the cached course JSON so it can be written back after the whole
                // preferences file is cleared.
                String courseString = "";
                if (!sPref.getString("courseJson", "").equals(""))
                    courseString = sPref.getString("courseJson", "");

                // clear wipes every key, then three separate commits restore isLogin=false,
                // applicationIsFirstCreated=true and the saved courseJson.
                sPref.edit().clear().commit();
                sPref.edit().putBoolean("isLogin", false).commit();
                sPref.edit().putBoolean("applicationIsFirstCreated", true).commit();
                sPref.edit().putString("courseJson", courseString).commit();
                // With user and statisticJson now gone, this rebuilds a logged-out singleton with
                // empty progress and the preserved course.
                getLocalData();

                Intent newActivity = new Intent(activity, ModulePageActivity.class);
                // CLEAR_TOP removes activities above an existing module page so it becomes the top
                // of the task.
                newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(newActivity);
                activity.finish();
                RequestTask requestTask = new RequestTask();
                try {
                    // get() blocks this background thread until the logout request finishes;
                    // interruption or failure is only printed.
                    requestTask.execute(null, "Logout").get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
        };
        mTread.start();
    }

    /**
     * Unlike Logout, it leaves the current activity running and only puts LoadingActivity on top
     * with LOGOUT_FAILED.
     */
    final void internetFailed(Activity activity)
    {
        Intent mIntent = new Intent(activity, LoadingActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra(LOGOUT_STATE, LOGOUT_FAILED);
        activity.startActivity(mIntent);
    }

    /**
     * Registers the device when authentication fails, sends any pending statistics, loads saved
     * progress or an empty one, then requests the course.
     */
    private void noLoggedIn(SharedPreferences sPref, final Activity context)
    {

        if (!Request.AuthenticateDevice(context))
        {
            Request.RegisterDevice(context);
        }
        if (!sPref.getString("pushStatistic", "").equals(""))
        {
            Request.pushStatistic(sPref.getString("pushStatistic", ""), context);
        }
        if (!sPref.getString("statisticJson", "").equals(""))
        {
            getInstance().setProgress(JsonParser.StatisticParser(sPref.getString("statisticJson", "")));
        }
        else
        {
            getInstance().setProgress(new Progress());
        }

        Request.GetCourse(context);
    }

    /**
     * True as soon as any network reports CONNECTED; no connectivity service, a null network list
     * or no connected network gives false.
     */
    public boolean isConnectedToInternet()
	{
		boolean isConnected = false;
		ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null)
		{
			NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();

            if (netInfo != null)
            {
                for (NetworkInfo anInfo : netInfo)
                {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED)
                    {
                        isConnected = true;
                        break;
                    }
                }
			}
		}
		return isConnected;
	}
	public static void onBack(Activity context)
	{
	}
	
	/**
	 * Walks the view tree depth-first: TextView-based children get the typeface and any other
	 * ViewGroup is walked the same way. A null font falls back to Font.DEFAULT and a null group
	 * does nothing; an exception is printed and ends the walk.
	 */
	public static void setFont(ViewGroup group, Typeface font)
	{
    	try
    	{
    		if (font == null)
    			font = Font.DEFAULT.getTypeFace();
    		if (group == null)
    			return;
    		int count = group.getChildCount();
    		View v;
    		for (int i = 0; i < count; i++)
    		{
    			v = group.getChildAt(i);
    			if (v instanceof TextView)
    				((TextView) v).setTypeface(font);
    			else if(v instanceof Button)
    				((Button) v).setTypeface(font);
    			else if(v instanceof EditText )
    				((EditText) v).setTypeface(font);
    			else if(v instanceof CheckBox )
    				((CheckBox) v).setTypeface(font);    			
    			else if (v instanceof ViewGroup)
    				setFont((ViewGroup) v, font);
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
	}

    /**
     * Both the menu layout and its button toggle the drawer; screens without menu_layout get no
     * listener.
     */
    public static void setInfoBarMenuListener(Activity activity)
    {
        final LinearLayout menuLayout = (LinearLayout) activity.findViewById(R.id.menu_layout);

        if(menuLayout != null)
        {
            setMenuTouchListener(menuLayout);

            Button button = (Button)menuLayout.findViewById(R.id.menuButton);
            setMenuTouchListener(button);
        }
    }


    /**
     * Acts only on ACTION_DOWN, and by returning true it consumes every touch event, so the view's
     * own click handling does not run.
     */
    private static void setMenuTouchListener(View view)
    {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if( motionEvent.getAction() == MotionEvent.ACTION_DOWN )
                {
                    openCloseDrawer();
                }

                return true;
            }
        });
    }

    /**
     * Works as a toggle: ifLeftMenuOpenThenClose closes an open drawer and returns true, so
     * openDrawer runs only when the drawer was closed and a layout is bound.
     */
    public static void openCloseDrawer()
    {
        if(mDrawerLayout != null && !ifLeftMenuOpenThenClose() )
        {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }
    /**
     * Rebinds the static drawer fields to this activity's views and returns quietly if the layout
     * has no drawer; any exception during setup also ends the method silently.
     */
    public static void initMenu(final Activity activity)
    {
        try
        {
            mDrawerLayout = (DrawerLayout)activity.findViewById(R.id.drawer_layout);
            mDrawerList = (ListView)activity.findViewById(R.id.left_drawer);

            if( mDrawerLayout == null || mDrawerList == null )
            {
                return;
            }

            int activityOrientation = activity.getResources().getConfiguration().orientation;

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);

            // The drawer takes 60% of the screen width in portrait and 40% in landscape, for
            // example 648 px of 1080 px, or 768 px of 1920 px.
            if( activityOrientation == Configuration.ORIENTATION_PORTRAIT){
                mDrawerList.getLayoutParams().width = (int) (metrics.widthPixels * 0.6);
            }else{
                mDrawerList.getLayoutParams().width = (int) (metrics.widthPixels * 0.4);
            }

            // Padding values are raw pixels, not dp.
            mDrawerList.setPadding(10, 0, 10, 10);

            String[] menuTitles = activity.getResources().getStringArray(R.array.menu_texts );
            TypedArray icons = activity.getResources().obtainTypedArray(R.array.menu_images);
            final ArrayList<MenuItem> menuList = new ArrayList<MenuItem>();

            // The entry for the screen already shown is left out; -1 from
            // checkCurrentPositionForMenu keeps every entry.
            final int currentPosition = checkCurrentPositionForMenu(activity);

            for (int i = 0; i < menuTitles.length ; i++)
            {
                if( i != currentPosition )
                {
                    // Entry 0 is added without an icon (resource id -1).
                    if( i == 0 )
                    {
                        menuList.add(new MenuItem(menuTitles[i], -1, i));
                    }
                    else
                    {
                        // Logged-in users get the profile entry instead of item 1; guests don't see item 8
                        if( !(getInstance().isLoggedIn) && i != 8 || (getInstance().isLoggedIn) && i !=1)
                        {
                            menuList.add( new MenuItem( menuTitles[i], icons.getResourceId(i, -1), i ) );
                        }

                        // For logged-in users, id 1 is added back showing the user's name with the
                        // profile icon; this assumes currentUser is set.
                        if( (getInstance().isLoggedIn) && i == 1)
                        {
                            menuList.add( new MenuItem( getInstance().currentUser.getUserName(), R.drawable.profile_icon, i ));
                        }
                    }
                }
            }

            // The TypedArray is recycled only after every icon id has been read from it.
            icons.recycle();

            mDrawerList.setAdapter(new MenuAdapter(activity, menuList));
            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView,
                                        View view, int position, long id) {

                    // List positions differ from menu ids because entries are skipped, so the id
                    // is looked up from the item; in the example above, position 2 has id 3.
                    int menuID = menuList.get(position).id;

                    if (menuID == 1)
                    {
                        // Guests go to the login page; the current screen is finished unless it is
                        // the module page, so the module page stays underneath.
                        if(!AppManager.getInstance().isLoggedIn)
                        {
                            Intent intent = new Intent(activity, LoginPageActivity.class);
                            activity.startActivity(intent);
                            if (activity.getClass() != ModulePageActivity.class){
                                activity.finish();
                            }
                            return;
                        }else
                        {
                            // When the achievements page was opened from a popup, the flag is
                            // cleared, the profile page opens and the current screen finishes.
                            if(AchievementsActivity.isFromPopup())
                            {
                                AchievementsActivity.setFromPopup(false);
                                activity.startActivity(new Intent(activity, ProfilePageActivity.class));
                                activity.finish();
                            }
                            else if( activity instanceof AchievementsActivity || activity instanceof EditPageActivity )
                            {
                                activity.finish();
                                return;
                            }
                            else if ( !(activity instanceof ProfilePageActivity) )
                            {
                                Intent newActivity = new Intent(activity, ProfilePageActivity.class);
                                newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(newActivity);
                                return;
                            }
                        }
                    }

                    // Not part of the else-if chain below, but no later branch can match id 2, so
                    // only the module page opens.
                    if (menuID == 2)
                    {
                        Intent newActivity = new Intent(activity, ModulePageActivity.class);
                        newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(newActivity);
                    }

                    // Ids 3, 4 and 6 do nothing when their screen is already showing; otherwise
                    // they open it and finish the current screen unless it is the module page.
                    if (menuID == 3 && !(activity instanceof LeaderboardPageActivity))
                    {
                        Intent intent = new Intent(activity, LeaderboardPageActivity.class);
                        activity.startActivity(intent);
                        if (activity.getClass() != ModulePageActivity.class)
                            activity.finish();
                    }
                    else if (menuID == 4 && !(activity instanceof SimilarCoursesPageActivity))
                    {
                        Intent intent = new Intent(activity, SimilarCoursesPageActivity.class);
                        activity.startActivity(intent);
                        if (activity.getClass() != ModulePageActivity.class)
                            activity.finish();
                    }
                    else if (menuID == 5)
                    {
                        Intent intent = new Intent(activity, TutorialPageActivity.class);
                        activity.startActivity(intent);
                    }
                    else if (menuID == 6 && !(activity instanceof AboutPageActivity))
                    {
                        Intent intent = new Intent(activity, AboutPageActivity.class);
                        activity.startActivity(intent);
                        if (activity.getClass() != ModulePageActivity.class)
                            activity.finish();
                    }
                    else if (menuID == 7)
                    {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppManager.appName)));
                    }
                    else if (menuID == 8)
                    {
                        // LoadingActivity is shown with LOGOUT_OK first, then Logout runs on
                        // another thread; offline, internetFailed shows it with LOGOUT_FAILED
                        // instead and no logout happens.
                        Intent mIntent = new Intent(activity, LoadingActivity.class);
                        mIntent.putExtra(LOGOUT_STATE, LOGOUT_OK);
                        activity.startActivity(mIntent);

                        if(AppManager.getInstance().isConnectedToInternet())
                        {
                            Thread thread = new Thread()
                            {
                                @Override
                                public void run() {
                                    Logout(activity);
                                }
                            };

                            thread.start();
                        }
                        else
                        {
                            AppManager.getInstance().internetFailed(activity);
                        }
                    }
                }
            });
        }catch (Exception e)
        {
            return;
        }
    }

    /**
     * Maps the screen to the index of its own menu entry: module page 2, leaderboard 3, similar
     * courses 4, about 6; any other screen gives -1.
     */
    private static int checkCurrentPositionForMenu(Activity activity)
    {
        int currentPosition = -1;

        if( activity instanceof ModulePageActivity ){
            currentPosition = 2;
        }else if( activity instanceof LeaderboardPageActivity ){
            currentPosition = 3;
        }else if( activity instanceof SimilarCoursesPageActivity ){
            currentPosition = 4;
        }else if( activity instanceof AboutPageActivity ){
            currentPosition = 6;
        }

        return currentPosition;
    }

    /**
     * Returns the versionName from the package manager, or "" when package info cannot be found.
     */
    public static String getAppVersion(Context ctx)
    {
        PackageInfo pInfo = null;
        try
        {
            pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return pInfo != null ? pInfo.versionName : "";
    }


    /**
     * Closes the left drawer if it is open and reports whether it did.
     */
    private static boolean ifLeftMenuOpenThenClose() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)){
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            return true;
        }

        return false;
    }

    public static void startLoading(Activity activity)
    {
        // Views and the animation drawable are looked up on the calling thread; only the changes
        // below are posted to the UI thread.
        final RelativeLayout loadingLayout = (RelativeLayout)activity.findViewById( R.id.loadingLayout );
        final ImageView loadingImageView = (ImageView)activity.findViewById( R.id.loaderImage );

        final AnimationDrawable loadingAnimation = (AnimationDrawable)activity.getResources().getDrawable( R.drawable.loading_animation );

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility( View.VISIBLE );
                // setOnClickListener makes the overlay clickable even with a null listener, so
                // touches stop at the overlay instead of reaching the views beneath it.
                loadingLayout.setOnClickListener( null );
                loadingImageView.setImageDrawable( loadingAnimation );
            }
        });
    }

    public static void stopLoading(Activity activity)
    {
        final RelativeLayout loadingLayout = (RelativeLayout)activity.findViewById( R.id.loadingLayout );

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the overlay that startLoading showed; it is looked up again from the
                // activity, so the same activity must be passed.
                loadingLayout.setVisibility(View.GONE);
                loadingLayout.clearAnimation();
            }
        });
    }

    /**
     * Expects an object with a "sessionID" string and a "user" value that has id, email and name.
     * The user value is read as a string and parsed again. A JSON error in this parsing returns
     * false before any preferences or singleton state change.
     */
    public static boolean loginWithoutActivate(Activity activity, String json)
    {
        try
        {
            // This local shadows the static sessionId field; setSessionId below is what updates
            // the static.
            String sessionId;
            User user = new User();
            JSONObject jso= new JSONObject(json);
            sessionId = jso.getString("sessionID");
            String tUser = jso.getString("user");
            jso= new JSONObject(tUser);

            int userId = jso.getInt("id");
            String userEmail = jso.getString("email");
            String userName = jso.getString("name");

            user.setSessionID(sessionId);
            user.setUserID(userId);
            user.setUserMail(userEmail);
            user.setUserName(userName);
            SharedPreferences sPref = activity.getSharedPreferences(AppManager.getAppName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();

            // Only the isSalt and isLogin flags are saved; the user JSON that getLocalData reads
            // is not written here.
            ed.putBoolean("isSalt", true);
            ed.putBoolean("isLogin", true);
            ed.commit();
            AppManager.getInstance().setCurrentUser(user);
            sessionId = user.getSessionID();
            AppManager.setSessionId(sessionId);
            // Course and statistics are requested before the login flag is set to true below.
            Request.GetCourse(activity);
            Request.GetStatistic(activity);
            AppManager.getInstance().setIsLoggedIn(true);
        }
        catch (JSONException e)
        {
            return false;
        }
        return true;
    }

	public static String getSessionId()
	{
		return sessionId;
	}

	public static void setSessionId(String sessionID)
	{
		AppManager.sessionId = sessionID;
	}

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public static String getAppName() {
		return appName;
	}

	public static void setAppName(String appName) {
		AppManager.appName = appName;
	}
	public static ActionBarDrawerToggle getmDrawerToggle() {
		return mDrawerToggle;
	}
	public static void setmDrawerToggle(ActionBarDrawerToggle mDrawerToggle) {
		AppManager.mDrawerToggle = mDrawerToggle;
	}
	public static DrawerLayout getmDrawerLayout() {
		return mDrawerLayout;
	}
	public static void setmDrawerLayout(DrawerLayout mDrawerLayout) {
		AppManager.mDrawerLayout = mDrawerLayout;
	}
	public static ListView getmDrawerList() {
		return mDrawerList;
	}
	public static void setmDrawerList(ListView mDrawerList) {
		AppManager.mDrawerList = mDrawerList;
	}
	public static void setInstance(AppManager instance) {
		AppManager.instance = instance;
	}

	public static String getSecret() {
		return secret;
	}

	public static void setSecret(String secret) {
		AppManager.secret = secret;
	}

	public DeviceInfo getDevInf() {
		return devInf;
	}

	public void setDevInf(DeviceInfo devInf) {
		this.devInf = devInf;
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}
	
	public static int getCurrentLesson() {
		return currentLesson;
	}

	public static void setCurrentLesson(int currentLesson) {
		AppManager.currentLesson = currentLesson;
	}
	
	/**
	 * Returns the boxed flag, which could be null if setIsLoggedIn was given null.
	 */
	public Boolean getIsLoggedIn() {
		return isLoggedIn;
	}
	
	public void setIsLoggedIn(Boolean isLoggedIn) {
		this.isLoggedIn= isLoggedIn;
	}
	
	public int getCompletesCount() {
		return completesCount;
	}

	public void setCompletesCount(int completesCount) {
		this.completesCount = completesCount;
	}
	/**
	 * Static, so it is shared by every instance; getLocalData sets it to true.
	 */
	public static Boolean getIsActivated() {
		return isActivated;
	}
	public static void setIsActivated(Boolean isActivated) {
		AppManager.isActivated = isActivated;
	}
	/**
	 * This is the context of the latest constructed instance, usually SoloApp's application
	 * context.
	 */
	public static Context getmContext() {
		return mContext;
	}
	public static void setmContext(Context mContext) {
		AppManager.mContext = mContext;
	}
	public int getCourseId() {
		return courseId;
	}
	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}
	public Progress getProgress() {
		return progress;
	}
	public void setProgress(Progress progress) {
		this.progress = progress;
	}
	public static int getQuizType() {
		return quizType;
	}
	public static void setQuizType(int quizType) {
		AppManager.quizType = quizType;
	}
	
	public static int GridItemParentID = 10;
    public static int PlaceItemParentID = 20;
    public static int GridItemImageID = 30;

    /**
     * Public mutable flags with no logic here; every caller shares the same values for the whole
     * process.
     */
    public static boolean canDoJump = false;
    public static boolean canMakeBigger = false;
    public static boolean isAnswerParentRelativeLayout = false;

    public static boolean isIsMoving() {
		return isMoving;
	}
	public static void setIsMoving(boolean isMoving) {
		AppManager.isMoving = isMoving;
	}
	public static boolean isIsBigImageExist() {
		return isBigImageExist;
	}
	public static void setIsBigImageExist(boolean isBigImageExist) {
		AppManager.isBigImageExist = isBigImageExist;
	}

    public static final String EMAIL_REGEX  =
            "[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?"; // a valid email
}
