/*
 * Shows one promotional banner, described by the launching intent's extras, in a full-screen
 * activity. onCreate reads the extras, wires the controls, hides every layout and loads the banner
 * URL into the WebView that matches the banner type. When the page finishes loading, showBanner
 * reveals a slide panel or a big or ending layout and may start an auto-close timer. Closing runs
 * through pushCloseBanner, which animates slides out and then calls pushClose to finish the
 * activity and showNextBanner to drop the head of GPPromotion.bannerList and request the next
 * popup. The flags isShowBanner and isAnimating make show and close requests that arrive at the
 * wrong moment do nothing. Static state in RALVATIX and GPPromotion.bannerList is read and changed
 * along the way.
 */
package com.ralvatix.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatix.R;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.promotion.GPPromotion;

public class BannerActivity extends Activity 
{	
	/**
	 * Shared close control. It stays hidden until the reveal delay ends, and its clicks close only
	 * banners whose type is below 5.
	 */
	private TextView buttonBannerClose;
	/**
	 * Panel used by top slide types 1 and 3, which pushCloseBanner animates upward out of view.
	 */
	private RelativeLayout layoutSlideTop;
	/**
	 * Panel used by bottom slide types 2 and 4, which pushCloseBanner animates downward out of
	 * view.
	 */
	private RelativeLayout layoutSlideBottom;
	private RelativeLayout layoutBigBasic;
	private RelativeLayout layoutBigFull;
	private RelativeLayout layoutEndingVertical;
	private RelativeLayout layoutEndingHorizontal;
	
	/**
	 * Chosen by loadWebview from bannerType. It stays null for any type outside 1–14, and then no
	 * page loads and showBanner is never reached.
	 */
	private WebView webviewMain;
	
	/**
	 * True while a reveal or close is in progress. showBanner and pushCloseBanner return without
	 * acting while it is set.
	 */
	private boolean isAnimating = false;
	/**
	 * True from the reveal until a close starts. Only then may pushCloseBanner or onResume close
	 * the activity.
	 */
	private boolean isShowBanner = false;
	/**
	 * Toggled by either today checkbox. If it is set when the banner closes, the current date is
	 * cached under banner_<bannerID>.
	 */
	private boolean isTodayOn = false;
	/**
	 * Set once the banner's link is followed. It stops the auto-close timer from closing the
	 * banner.
	 */
	private boolean isTouchedBanner = false;
	
	/**
	 * -1 means the extra was missing. Types 1 and 3 slide from the top, 2 and 4 slide from the
	 * bottom, 5–12 use the big layouts, and 13–14 use the ending layouts.
	 */
	private int 	bannerType = -1; 
	/**
	 * Seconds the banner stays up before it auto-closes. Zero or less disables auto-close.
	 */
	private float 	showTime = 0;
    private boolean showToday = false;
	private String 	bannerID = "";
	private String 	bannerName = "";
	private String 	bannerURL = "";
	private String 	linkType = "";
	private String 	linkURL = "";
	
	/**
	 * Length in milliseconds of each slide animation, and the base of every delay in the show and
	 * close timing.
	 */
	private long	durationBannerAni = 300;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView adds content, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.activity_banner);
        Intent i = getIntent();
        
        isAnimating = false;
        isShowBanner = false;
        
        // The intent must supply bannerURL and linkType as non-null strings, because loadWebview
        // and pushTouchBanner call methods on them directly.
        bannerID = i.getStringExtra("bannerID");
        bannerName = i.getStringExtra("bannerName");
        bannerType = i.getIntExtra("bannerType", -1);
        showTime = i.getFloatExtra("showTime", 0);
        bannerURL = i.getStringExtra("bannerURL");
        linkType = i.getStringExtra("linkType");
        linkURL = i.getStringExtra("linkURL");
        showToday = i.getBooleanExtra("showToday", false);
        
        // The order matters. initControls finds the layout fields that initAllBanners hides, and
        // loadWebview needs both steps done first.
        initControls();
        initAllBanners();
        loadWebview();
        
        // Marks the activity as showing. pushClose clears the flag again.
        RALVATIX.isShowActivity = true;
        
        if (RALVATIX.mUnityPlayer != null)
        {
        	RALVATIX.mUnityPlayer.resume();
        }
        
        // Runs after the content is set up, so in Unity builds the orientation is pinned before
        // the banner appears.
        lockScreenOrientation();
        
        GPLog.pushLog("[onCreate] RALVATIX.isShowActivity : " + RALVATIX.isShowActivity);
    }
    
    /**
     * Only in Unity builds, pins the requested orientation to the current display rotation so the
     * banner cannot rotate while it is up. For example, ROTATION_90 gives
     * SCREEN_ORIENTATION_LANDSCAPE and ROTATION_180 gives REVERSE_PORTRAIT.
     */
    private void lockScreenOrientation()
    {
        if (RALVATIX.isUnityBuild)
        {
        	// This starting value is replaced in every branch of the switch below.
        	int currentOrientation = getRequestedOrientation();
        	
        	WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        	int rotation = windowManager.getDefaultDisplay().getRotation();

        	switch (rotation) {
        	case Surface.ROTATION_0:
        		currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        		break;
        	case Surface.ROTATION_90:
        		currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        		break;
        	case Surface.ROTATION_180:
        		currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        		break;
        	case Surface.ROTATION_270:
        		currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        		break;
        	// Any other rotation value is treated as reverse landscape.
        	default:
        		currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        		break;    
        	}
        	
        	setRequestedOrientation(currentOrientation);
        }
    }
    
    @Override
    public void onBackPressed()
    {
    	// On ending banners, back acts like the cancel buttons: it renames the head entry to
    	// "end_cancel" so the listener receives that name. super is not called, so while the
    	// banner is hidden or animating, back does nothing at all.
    	if (bannerType == 13 
			|| bannerType == 14)
    	{
    		if (GPPromotion.bannerList.size() > 0)
    			GPPromotion.bannerList.get(0).bannerName = "end_cancel";
    	}
        pushCloseBanner();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Coming back to the foreground while a banner is fully shown closes this activity. The
        // next banner is shown one second later. A banner still animating in or out is left alone.
        // The banner counts as closed, so its pending auto-close does not close it again.
        if (isShowBanner && !isAnimating)
        {
            isShowBanner = false;
            pushClose();
            // onResume runs on the main thread, so this Handler posts back to it.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() 
            {
                @Override
                public void run()
                {
                	showNextBanner();
                }
            }, 1000);
        }
    }

    private void initControls()
    {
    	buttonBannerClose = (TextView)this.findViewById(R.id.button_banner_close);
    	if (buttonBannerClose != null)
    	{
    		buttonBannerClose.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	// While the head entry is named "end", the shared close control ignores taps.
	            	if (GPPromotion.bannerList.size() > 0)
		        	{
		        		if (GPPromotion.bannerList.get(0).bannerName.equals("end"))
		        		{
		        			return;
		        		}
		        	}
	            	
                    // Only slide banners, and a missing type of -1, close from this control. Big
                    // and ending banners rely on their own close buttons.
                    if (bannerType < 5) 
                    {
                    	pushCloseBanner();
                    }
	            }
	        });
    	}
    	
    	layoutSlideTop = (RelativeLayout)this.findViewById(R.id.layout_banner_slide_top);
    	if (layoutSlideTop != null)
        {
    		// Empty listeners make each panel clickable, so taps on the panel are consumed there
    		// and do not fall through to views behind it.
    		layoutSlideTop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
        }
    	
    	layoutSlideBottom = (RelativeLayout)this.findViewById(R.id.layout_banner_slide_bottom);
    	if (layoutSlideBottom != null)
        {
    		layoutSlideBottom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
        }
    	
        layoutBigBasic = (RelativeLayout)this.findViewById(R.id.layout_banner_big_basic);
        if (layoutBigBasic != null)
        {
        	layoutBigBasic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
        }
        
        layoutBigFull = (RelativeLayout)this.findViewById(R.id.layout_banner_big_full);
        if (layoutBigFull != null)
        {
        	layoutBigFull.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
        }
        
        layoutEndingVertical = (RelativeLayout)this.findViewById(R.id.layout_banner_ending_vertical);
        if (layoutEndingVertical != null)
        {
        	layoutEndingVertical.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
        }
        
        layoutEndingHorizontal = (RelativeLayout)this.findViewById(R.id.layout_banner_ending_horizontal);
        if (layoutEndingHorizontal != null)
        {
        	layoutEndingHorizontal.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
        }

        // These text views on the slide panels follow the banner link instead of closing the
        // banner.
        TextView buttonSlideTopClose = (TextView)this.findViewById(R.id.button_slide_top_close);
        if (buttonSlideTopClose != null)
        {
        	buttonSlideTopClose.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	pushTouchBanner();
	            }
	        });
        }
        
        TextView buttonSlideBottomClose = (TextView)this.findViewById(R.id.button_slide_bottm_close);
        if (buttonSlideBottomClose != null)
        {
        	buttonSlideBottomClose.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	pushTouchBanner();
	            }
	        });
        }
        
        // The image buttons on the slide and big layouts close the banner and leave the head
        // entry's name unchanged.
        ImageView bannerSlideTopClose = (ImageView)this.findViewById(R.id.banner_slide_top_close);
        if (bannerSlideTopClose != null)
        {
        	bannerSlideTopClose.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
                    pushCloseBanner();
	            }
	        });
        }
        
        ImageView bannerSlideBottomClose = (ImageView)this.findViewById(R.id.banner_slide_bottom_close);
        if (bannerSlideBottomClose != null)
        {
        	bannerSlideBottomClose.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
                    pushCloseBanner();
	            }
	        });
        }
        
        ImageView bannerBigBasicClose = (ImageView)this.findViewById(R.id.banner_big_basic_close);
        if (bannerBigBasicClose != null)
        {
        	bannerBigBasicClose.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
                    pushCloseBanner();
	            }
	        });
        }
        
        ImageView bannerBigFullClose = (ImageView)this.findViewById(R.id.banner_big_full_close);
        if (bannerBigFullClose != null)
        {
        	bannerBigFullClose.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
                    pushCloseBanner();
	            }
	        });
        }
        
        // Ending close and cancel buttons rename the head entry to "end_cancel" before closing, so
        // pushClose reports a cancel. The OK buttons below close without renaming.
        ImageView bannerEndingVerticalClose = (ImageView)this.findViewById(R.id.banner_ending_vertical_close);
        if (bannerEndingVerticalClose != null)
        {
        	bannerEndingVerticalClose.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	if (GPPromotion.bannerList.size() > 0)
		        	{
		        		GPPromotion.bannerList.get(0).bannerName = "end_cancel";
		        	}
                    pushCloseBanner();
	            }
	        });
        }
        
        ImageView bannerEndingHorizontalClose = (ImageView)this.findViewById(R.id.banner_ending_horizontal_close);
        if (bannerEndingHorizontalClose != null)
        {
        	bannerEndingHorizontalClose.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	if (GPPromotion.bannerList.size() > 0)
		        	{
		        		GPPromotion.bannerList.get(0).bannerName = "end_cancel";
		        	}
                    pushCloseBanner();
	            }
	        });
        }
        
        Button buttonCancelVertical = (Button)this.findViewById(R.id.banner_button_cancel_vertical);
        if (buttonCancelVertical != null)
        {
        	buttonCancelVertical.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	if (GPPromotion.bannerList.size() > 0)
		        	{
		        		GPPromotion.bannerList.get(0).bannerName = "end_cancel";
		        	}
	                pushCloseBanner();
	            }
	        });
        }
        
        Button buttonOkVertical = (Button)this.findViewById(R.id.banner_button_ok_vertical);
        if (buttonOkVertical != null)
        {
        	buttonOkVertical.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	pushCloseBanner();
	            }
	        });
        }
        
        Button buttonCancelHorizontal = (Button)this.findViewById(R.id.banner_button_cancel_horizontal);
        if (buttonCancelHorizontal != null)
        {
        	buttonCancelHorizontal.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	if (GPPromotion.bannerList.size() > 0)
		        	{
		        		GPPromotion.bannerList.get(0).bannerName = "end_cancel";
		        	}
	            	pushCloseBanner();
	            }
	        });
        }
        
        Button buttonOkHorizontal = (Button)this.findViewById(R.id.banner_button_ok_horizontal);
        if (buttonOkHorizontal != null)
        {
        	buttonOkHorizontal.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	pushCloseBanner();
	            }
	        });
        }
        
        // Both today checkboxes toggle the single isTodayOn flag, so ticking both turns it back
        // off. They appear only when the showToday extra is true.
        CheckBox checkboxTodayBasic = (CheckBox) this.findViewById(R.id.checkbox_today_basic);
    	if (checkboxTodayBasic != null)
    	{
    		checkboxTodayBasic.setVisibility(showToday ? View.VISIBLE : View.INVISIBLE);
    		checkboxTodayBasic.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					pushToday();
				}
    		});
    	}
    	
    	CheckBox checkboxTodayFull = (CheckBox) this.findViewById(R.id.checkbox_today_full);
    	if (checkboxTodayFull != null)
    	{
    		checkboxTodayFull.setVisibility(showToday ? View.VISIBLE : View.INVISIBLE);
            checkboxTodayFull.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					pushToday();
				}
    		});
    	}
    	
    	TextView textTodayBasic = (TextView)this.findViewById(R.id.text_today_basic);
    	if (textTodayBasic != null)
    	{
    		textTodayBasic.setVisibility(showToday ? View.VISIBLE : View.INVISIBLE);
    		textTodayBasic.setText(R.string.notice_duration);
    	}
    	
    	TextView textTodayFull = (TextView)this.findViewById(R.id.text_today_full);
    	if (textTodayFull != null)
    	{
    		textTodayFull.setVisibility(showToday ? View.VISIBLE : View.INVISIBLE);
    		textTodayFull.setText(R.string.notice_duration);
    	}
    }
    
    /**
     * Maps bannerType to its WebView using the same groups as showBannerWeb. It loads the page
     * only for http or https URLs, so any other URL leaves the banner hidden.
     */
    protected void loadWebview() 
    {
    	if (bannerType == 1
    		|| bannerType == 3)
    	{
    		webviewMain = (WebView)findViewById(R.id.webview_slide_top);
    	}
    	else if (bannerType == 2
        		|| bannerType == 4)
    	{
    		webviewMain = (WebView)findViewById(R.id.webview_slide_bottom);
    	}
    	else if (bannerType == 5
    		|| bannerType == 7
			|| bannerType == 9
			|| bannerType == 10)
    	{
    		webviewMain = (WebView)findViewById(R.id.webview_big_basic);
    	}
    	else if (bannerType == 6
        	|| bannerType == 8
        	|| bannerType == 11
    		|| bannerType == 12)
    	{
    		webviewMain = (WebView)findViewById(R.id.webview_big_full);
    	}
    	else if (bannerType == 13)
    	{
    		webviewMain = (WebView)findViewById(R.id.webview_ending_vertical);
    	}
    	else if (bannerType == 14)
    	{
    		webviewMain = (WebView)findViewById(R.id.webview_ending_horizontal);
    	}
		
    	// An unknown type has no WebView, so nothing loads and the banner is never shown.
    	if (webviewMain == null)
    		return;
    	
    	if (bannerURL.length() > 0 && isWebUrl(bannerURL)) 
    	{
			// Called from onCreate on the UI thread, so runOnUiThread runs this block at once.
			runOnUiThread(new Runnable() 
		    {
				@Override
			    @SuppressLint({ "NewApi", "JavascriptInterface" })
				public void run() 
		        {
					webviewMain.setVisibility(View.VISIBLE);
					webviewMain.setBackgroundColor(Color.WHITE);
					// Exposes AndroidWebviewBridge to the page's scripts under the name "Android".
					webviewMain.addJavascriptInterface(new AndroidWebviewBridge(), "Android");
					// A minimal initial scale together with the wide viewport lets the page fit
					// the width of the view.
					webviewMain.setInitialScale(1);
					// Caching is off so every show fetches the page fresh.
					webviewMain.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					webviewMain.getSettings().setAppCacheEnabled(false);
					webviewMain.getSettings().setJavaScriptEnabled(true);
					webviewMain.getSettings().setUseWideViewPort(true);
					webviewMain.loadUrl(bannerURL);
					webviewMain.setWebViewClient(new WebViewClient() 
					{
						public void onPageStarted(WebView view, String url) { }
						@Override
						public void onPageFinished(WebView view, String url)
						{
							// Reveals the banner 300 ms after load. onPageFinished can fire more
							// than once, but showBanner returns early once isShowBanner or
							// isAnimating is set.
							Handler h = new Handler();
							h.postDelayed(new Runnable() {
								public void run() {
									showBanner(bannerType);
								}
							}, 300);
							GPLog.pushLog("url : " + url);
						}
					});
		       }
		    });
			
			// Page alerts are logged and confirmed at once, so no dialog interrupts the banner.
			webviewMain.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url, String message,
						JsResult result) {
					GPLog.pushLog("[onJsAlert] view : " + view + " url : " + url + " message : " + message + " result : " + result);
					result.confirm();
					return true;
				}
			});
    	}
    }    
    
    /**
     * Notifies the main listener only when exactly one entry is left. With three entries nothing
     * is reported, and with one entry named "end_cancel" the listener gets "end_cancel". The
     * activity then clears the showing flag and finishes with no exit transition.
     */
    private void pushClose()
    {
    	GPLog.pushLog("[BannerActivity] pushClose");
    	if (GPPromotion.bannerList.size() == 1)
    	{
    		RALVATIX.getMainListener().didFinishedBanner(GPPromotion.bannerList.get(0).bannerName);
    	}

        RALVATIX.isShowActivity = false;
        finish();
        overridePendingTransition(0, 0);
    }
    
    private void pushCloseBanner()
    {
    	// Does nothing unless the banner is fully shown. This stops double taps and a late
    	// auto-close from closing it twice.
    	if (isShowBanner && !isAnimating)
    	{
    		GPLog.pushLog("[BannerActivity] pushCloseBanner : " + bannerType);
    		if (bannerType == 1
    			|| bannerType == 3)
    		{
    			if (layoutSlideTop != null)
    			{
    				layoutSlideTop.setVisibility(View.VISIBLE);
	    			// Slides the panel up by its own height. fillAfter keeps it off-screen until
	    			// finish.
	    			TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -layoutSlideTop.getHeight());  
	    			animate.setDuration(durationBannerAni);  
	    			animate.setFillAfter(true);  
	    			layoutSlideTop.startAnimation(animate);
    			}
    		}
    		else if (bannerType == 2
    			|| bannerType == 4)
    		{
    			if (layoutSlideBottom != null)
    			{
    				layoutSlideBottom.setVisibility(View.VISIBLE);
	    			// Slides the panel down by its own height, mirroring the top case.
	    			TranslateAnimation animate = new TranslateAnimation(0, 0, 0, layoutSlideBottom.getHeight());  
	    			animate.setDuration(durationBannerAni);  
	    			animate.setFillAfter(true);  
	    			layoutSlideBottom.startAnimation(animate);
    			}
    		}
	        
	        // Set straight away, so any further close or show request is ignored during the 300 ms
	        // exit.
	        isAnimating = true;
	        isShowBanner = false;
	        
	        // Waits for the exit animation. It then finishes the activity and moves the banner
	        // list forward, in that order.
	        Handler 	handlerFinish = new Handler();
	        handlerFinish.postDelayed(new Runnable() 
	        {
	            @Override
	            public void run() 
	            {
	            	pushClose();
	            	
	                if (buttonBannerClose != null)
	                {
	                	buttonBannerClose.setVisibility(View.INVISIBLE);
	                }
	                
	                showNextBanner();
	            }
	        }, durationBannerAni);
	        
	        if (isTodayOn)
	        {
	        	// 오늘 하루 보이지 않기
	        	String newShowKey = String.format("banner_%s", bannerID);
	    		if (newShowKey.length() > 0)
	    		{
	    			GPUtil.setCacheDataString(newShowKey, GPUtil.getCurrentDate());
	    		}
	        }
    	}
    }
    
    private void pushToday()
    {
    	isTodayOn = !isTodayOn;
    }
    
    /**
     * Reports action code 1 for this banner and ignores the response. It then opens the link in a
     * way that depends on linkType, and the banner stays open. linkType "0" opens an http or https
     * URL in an external viewer. NEW_TASK is needed because the app context is not an Activity.
     * linkType "1" hands linkURL to the main listener. Any other value only reports the action.
     */
    private void pushTouchBanner()
    {
    	// Set first, so a pending auto-close leaves the banner up while the link is handled.
    	isTouchedBanner = true;
    	
    	GPPlatformAPI.sendBannerAction(1, bannerID, new RALVATIX.GPCommonResopnseListener()
		{
			@Override
			public void didReceivedResponse(String response) 
			{
				
			}
		});

    	if (linkType.equals("0"))
    	{
    		if (isWebUrl(linkURL))
    		{
    			Context context = RALVATIX.getContext(); 
    			if (context != null)
    			{
    				GPLog.pushLog("pushTouchBanner - web : " + linkURL);
    				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkURL));
			        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        context.startActivity(i);
    			}
    		}
    	}
    	else if (linkType.equals("1"))
    	{
    		GPLog.pushLog("pushTouchBanner - app : " + linkURL);
    		RALVATIX.getMainListener().didReceivedBannerLink(linkURL);
    	}
    }
	
	/**
	 * Object the page's scripts call as "Android". Its methods are called off the UI thread, so
	 * the work is posted to the UI thread.
	 */
	private class AndroidWebviewBridge 
	{
	    @JavascriptInterface
		public void showWebView(final String url) 
	    {
	    	runOnUiThread(new Runnable() 
	        {
	            public void run() 
	            {
	            	GPLog.pushLog("showWebView - url : " + url);
	            	if (isWebUrl(url)) 
	        		{
	        			Context context = RALVATIX.getContext(); 
	        			if (context != null)
	        			{
	                		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    			        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    			        context.startActivity(i);
	    			        // Counts as a touch, so the auto-close timer will not close the
	    			        // banner.
	    			        isTouchedBanner = true;
	        			}
	        		}
	            }
	        });
	    }
	}
	
	private static boolean isWebUrl(String url)
	{
		if (url == null)
			return false;
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	/**
	 * Resets every layout, reveals the one for the given type, and then locks further show and
	 * close requests for 2 × durationBannerAni. Types below 1 reveal nothing. Types above 14 reach
	 * showBannerWeb, which shows nothing for them.
	 */
	private void showBanner(int type) 
	{
		GPLog.pushLog("[showBanner] type : " + type);
		if (isAnimating)
			return;
		
		if (isShowBanner)
			return;
		
		initAllBanners();
		
		bannerType = type;
		if (type == 1
			|| type == 3) 
		{
			showBannerSlide(true);	// top
		} 
		else if (type == 2 
				|| type == 4) 
		{
			showBannerSlide(false);	// bottom
		}
		else if (type >= 5)
		{
			showBannerWeb(type);
		}
		
		isAnimating = true;
		isShowBanner = true;
		
		// After 600 ms the lock is lifted and the shared close control appears, even though the
		// slide itself takes only 300 ms.
		Handler h = new Handler();
		h.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				isAnimating = false;
				if (buttonBannerClose != null)
					buttonBannerClose.setVisibility(View.VISIBLE);
			}
		}, durationBannerAni * 2);
		
		// Auto-close fires 600 ms plus showTime seconds after the reveal. The cast happens before
		// the multiply, so showTime 2.5 gives 600 + 2 × 1000 = 2600 ms.
		if (showTime > 0)
		{
			Handler hClose = new Handler();
			hClose.postDelayed(new Runnable()
			{
				@Override
				public void run() 
				{
					// Clears the lock so pushCloseBanner can run. If the banner was already
					// closed, isShowBanner is false and the call does nothing.
					isAnimating = false;
					if (!isTouchedBanner)
						pushCloseBanner();
				}
			}, (durationBannerAni * 2) + (long)showTime * 1000);
		}
		
	}
	
	// 메인 배너 초기화
	private void initAllBanners() 
	{
		// Clears a leftover slide animation for the current type, because fillAfter would
		// otherwise keep the panel at its last offset. It then hides all layouts and the close
		// control.
		if (bannerType == 1
				|| bannerType == 3) 
		{
			if (layoutSlideTop != null)
				layoutSlideTop.clearAnimation();
		} 
		else if (bannerType == 2
				|| bannerType == 4) 
		{
			if (layoutSlideBottom != null)
				layoutSlideBottom.clearAnimation();
		} 
		
		if (layoutSlideTop != null)
			layoutSlideTop.setVisibility(View.INVISIBLE);
		if (layoutSlideBottom != null)
			layoutSlideBottom.setVisibility(View.INVISIBLE);
	
		if (layoutBigBasic != null)
			layoutBigBasic.setVisibility(View.INVISIBLE);
	
		if (layoutBigFull != null)
			layoutBigFull.setVisibility(View.INVISIBLE);
		
		if (layoutEndingVertical != null)
			layoutEndingVertical.setVisibility(View.INVISIBLE);
		
		if (layoutEndingHorizontal != null)
			layoutEndingHorizontal.setVisibility(View.INVISIBLE);
		
		if (buttonBannerClose != null)
			buttonBannerClose.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Slides the chosen panel in from one full height beyond its edge to its resting place, with
	 * fillAfter holding the final position.
	 */
	private void showBannerSlide(boolean isTop) 
	{
		GPLog.pushLog("[showBannerSlide] isTop : " + isTop);
		if (isTop == true) 
		{
			if (layoutSlideTop != null)
			{
				layoutSlideTop.setVisibility(View.VISIBLE);
				TranslateAnimation animate = new TranslateAnimation(0, 0, -layoutSlideTop.getHeight(), 0);
				animate.setDuration(durationBannerAni);
				animate.setFillAfter(true);
				layoutSlideTop.startAnimation(animate);
			}
		} 
		else 
		{
			if (layoutSlideBottom != null)
			{
				layoutSlideBottom.setVisibility(View.VISIBLE);
				TranslateAnimation animate = new TranslateAnimation(0, 0, layoutSlideBottom.getHeight(), 0);
				animate.setDuration(durationBannerAni);
				animate.setFillAfter(true);
				layoutSlideBottom.startAnimation(animate);
			}
		}
	}

	/**
	 * Big and ending layouts appear without animation. A type outside these lists leaves every
	 * layout hidden.
	 */
	private void showBannerWeb(int type) 
	{
		GPLog.pushLog("[showBannerWeb] type : " + type);
		if (type == 5
			|| type == 7
			|| type == 9
			|| type == 10) 
		{
			if (layoutBigBasic != null)
			{
				layoutBigBasic.setVisibility(View.VISIBLE);
			}
		} 
		else if (type == 6
        	|| type == 8
        	|| type == 11
    		|| type == 12) 
		{
			if (layoutBigFull != null)
			{
				layoutBigFull.setVisibility(View.VISIBLE);
			}
		} 
		else if (type == 13)
		{
			if (layoutEndingVertical != null)
			{
				layoutEndingVertical.setVisibility(View.VISIBLE);
			}
		}
		else if (type == 14)
		{
			if (layoutEndingHorizontal != null)
			{
				layoutEndingHorizontal.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * With an empty list it does nothing. Otherwise it removes the head entry and asks GPPromotion
	 * to show the next popup, passing the current bannerType.
	 */
	private void showNextBanner()
	{
		if (GPPromotion.bannerList.size() > 0)
		{
			GPPromotion.bannerList.remove(0);
			GPPromotion.showBannerPopup(bannerType);
		}
	}
}
