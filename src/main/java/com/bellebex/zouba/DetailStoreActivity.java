/*
 * Shows one store's detail page. onCreate reads the store id, theme and name from the launching
 * intent, starts DetailStoreLoader to fetch the store, and builds three swipeable tabs through
 * TabsAdapter. When the loader delivers, onLoadFinished fills the header icon, theme and address,
 * adds one view per collector, and hands the store to the info listener; setOnLoadFinished can
 * also register that listener later. The share button builds a popup for Qzone or WeChat timeline
 * sharing. The collect button sends a collect request from a worker thread, and handler turns the
 * outcome into a toast. storeId is static so the static loader can read it, and it is set before
 * initLoader runs.
 */
package com.bellebex.zouba;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.zouba.entity.DetailStore;
import com.bellebex.zouba.util.Authentication;
import com.bellebex.zouba.util.HttpClientHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailStoreActivity extends FragmentActivity 
	implements LoaderManager.LoaderCallbacks<DetailStore>{

	/**
	 * Public and static, so other classes can reach the adapter; each onCreate replaces it with a
	 * new one.
	 */
	public static TabsAdapter tabsAdapter = null;
	private TabHost tabHost = null;			
	private ViewPager viewPager = null;
	/**
	 * Static because DetailStoreLoader, a static nested class, reads it in loadInBackground; it
	 * stays -1 when the intent has no storeId extra.
	 */
	private static int storeId = -1;
	private String theme = "";
	/**
	 * Holds the intent's "collected" extra. It decides whether the collect button gets a click
	 * listener, and it is passed to the first two tabs.
	 */
	private String collected = "";
	private String storeName = "";
	private ImageButton backImgBtn = null;
	private ImageButton shareBtn = null;   //分享按钮
	private ImageButton collectBtn = null;  // 收藏按钮
	private View popMenuView = null;
	private PopupWindow popMenu = null;
	
	private Button menuCancel = null;
	private ImageButton menuQzone = null;
	private ImageButton friendsCircle = null;
	/**
	 * Null until onLoadFinished receives a non-null store; getDetailIconBitmap and
	 * setOnLoadFinished both test it.
	 */
	private DetailStore detailStore = null;
	
	private IWXAPI wxApi; //微信分享接口
	
	/**
	 * Returns the loaded store's getDetailIcon string, or null before a store has been delivered;
	 * the Qzone share puts this value into imageUrl.
	 */
	public String getDetailIconBitmap() {
		if(detailStore != null) {
			return detailStore.getDetailIcon();
		}
		return null;
	}

	private ImageView shopDetailIcon = null;  //用来显示上方店铺头像
	private TextView themeTv = null;  //显示店铺主题
	private TextView addressTv = null; //显示店铺地址
	private ViewGroup collectorSimpleList = null;  //用来显示收藏者头像(点击后会打开所有收藏者的列表)
	
	/**
	 * Set by setOnLoadFinished; onLoadFinished calls it each time a non-null store arrives.
	 */
	private StoreInfoFragment.OnStoreInfoLoadFinished onLoadFinishedListener = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.detail_store);
		
		shopDetailIcon = (ImageView)findViewById(R.id.shopDetailIcon);
		themeTv = (TextView)findViewById(R.id.theme);
		addressTv = (TextView)findViewById(R.id.address);
		
		Intent intent = getIntent();
		storeId = intent.getIntExtra("storeId", -1);  
		theme =  intent.getStringExtra("theme");
		storeName = intent.getStringExtra("storeName");
		
		//加载解析这个详细店铺信息
		LoaderManager lm = getLoaderManager();
		// Loader id 0 with no arguments. onCreateLoader ignores both and builds a
		// DetailStoreLoader, which reads the storeId assigned just above.
		lm.initLoader(0, null, this);
		
		backImgBtn = (ImageButton)findViewById(R.id.backImgBtn);
		backImgBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				finish();				
			}			
		});
		shareBtn = (ImageButton)findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The popup and its three buttons are built on the first tap only and reused on
				// later taps, so their listeners are attached once.
				if(popMenu == null) {
					popMenuView = getLayoutInflater().inflate(R.layout.share_menu, null);
					menuCancel = (Button)popMenuView.findViewById(R.id.cancel);
					menuCancel.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							popMenu.dismiss();						
						}
					});
					
					menuQzone = (ImageButton)popMenuView.findViewById(R.id.QzoneIb);
					menuQzone.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							
							Resources res = getResources();
							// The shared link is the base url resource followed by the download
							// path resource.
							String downloadApkUrl = res.getString(R.string.url) + res.getString(R.string.downloadApk);
							Bundle params = new Bundle();
							//分享类型
						    params.putInt("req_type", 0);
						    params.putString("title", storeName);
						    params.putString("summary", "我觉得这家店不错，有机会一起去呀！");
						    params.putString("targetUrl", downloadApkUrl);
						    ArrayList<String> url = new ArrayList<String>();
						    // The loaded store's icon, or null while it has not loaded.
						    url.add(getDetailIconBitmap());
						    params.putStringArrayList("imageUrl", url);
					        // Uses the Tencent instance held statically by UserFragment. The popup
					        // is dismissed as soon as this call returns, and the listener reports
					        // the result later.
					        UserFragment.tencent.shareToQzone(DetailStoreActivity.this, params, new IUiListener() {

								public void onCancel() {
									Log.e("Qzone", "cancle");									
								}
								public void onComplete(Object arg0) {
									Toast.makeText(DetailStoreActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
									Log.e("Qzone", "success");
								}
								public void onError(UiError arg0) {
									Toast.makeText(DetailStoreActivity.this, "分享失败" + arg0.errorMessage, 
											Toast.LENGTH_SHORT).show();
									Log.e("Qzone", arg0.errorMessage);									
								}				      
					        });   
					        
							popMenu.dismiss();
						}
					});
					
					friendsCircle = (ImageButton)popMenuView.findViewById(R.id.friendsCircleIb);
					friendsCircle.setOnClickListener(new View.OnClickListener() {						
						public void onClick(View v) {
							Resources res = getResources();
					        String downloadUrl = res.getString(R.string.url) + res.getString(R.string.downloadApk);
							// A new API object is created and registered with the app id on every
							// tap of this button.
							wxApi = WXAPIFactory.createWXAPI(DetailStoreActivity.this, Authentication.WEIXIN_APP_ID);
					        wxApi.registerApp(Authentication.WEIXIN_APP_ID);        

					        //初始化一个WXWebPageObject对象
					        WXWebpageObject webpage = new WXWebpageObject();
					        webpage.webpageUrl ="http://203.0.113.10/index.html";
					        
					        WXMediaMessage msg = new WXMediaMessage(webpage);
					        msg.title = storeName; 
					        msg.description = "我觉得这家店不错，有机会一起去呀！";
					        // The thumbnail is always the bundled logo, whatever store is shown.
					        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
					        msg.setThumbImage(thumb); 
					         
					        SendMessageToWX.Req req = new SendMessageToWX.Req();
					        // The current time in milliseconds serves as the transaction string
					        // that tags this request.
					        req.transaction = String.valueOf(System.currentTimeMillis());
					        req.message = msg;
					        // The timeline scene posts to the user's moments rather than to a
					        // single chat.
					        req.scene = SendMessageToWX.Req.WXSceneTimeline;
					         
					        wxApi.sendReq(req);
							
							popMenu.dismiss();						
						}
					});
					
					// A focusable popup as wide as the screen. Setting a background drawable lets
					// touches outside the popup and the back key dismiss it.
					popMenu = new PopupWindow(popMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					//设置popMenu的背景
					popMenu.setBackgroundDrawable(new BitmapDrawable());
				}				
				//设置popMenu的位置
				popMenu.showAtLocation(shareBtn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	
		collectBtn = (ImageButton)findViewById(R.id.collectBtn);
		collected = intent.getStringExtra("collected");
		// An already collected store shows the collected icon and gets no click listener, so
		// tapping it does nothing.
		if("collected".equals(collected)) {  
			collectBtn.setImageResource(R.drawable.collected_normal);
		} else {			
			collectBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {					
					new Thread() {

						public void run() {
							// The network call runs off the main thread. The handler posts the
							// toast back on the main thread.
							// The static storeId may belong to a store page opened later; the
							// intent's is this page's. A count of 0 means the collect failed.
							int result = HttpClientHelper.collectStore(DetailStoreActivity.this, getIntent().getIntExtra("storeId", -1));
							Message message = new Message();
							message.obj = result;
							// For example, a result of 1 sends what 0 and the success toast, while
							// 0 or a negative result sends what 1.
							message.what = result > 0 ? 0 : 1;
							handler.sendMessage(message);						
						}						
						
					}.start();
				}
			});
		}
		
		tabHost = (TabHost)findViewById(R.id.tabhost);
		tabHost.setup();
		// The layout must supply a MyViewPager under this id, or the cast throws.
		viewPager = (MyViewPager)findViewById(R.id.shop_detail_pager);
		viewPager.setOffscreenPageLimit(3);  //设置3个fragment都要加载
		// TabsAdapter links the tab widget and the pager, so the tabs and the pages follow each
		// other.
		tabsAdapter = new TabsAdapter(this, tabHost, viewPager);
		
		Bundle arguments = new Bundle();
		arguments.putInt("storeId", storeId);
		arguments.putString("collected" , collected);
		// The recommendation and story tabs get storeId and collected as arguments; the
		// information tab gets no arguments.
		tabsAdapter.addTab(tabHost.newTabSpec("recommendation").setIndicator(""), RecommendationFragment.class, arguments);
		tabsAdapter.addTab(tabHost.newTabSpec("story").setIndicator(""), StoryFragment.class, arguments);
		tabsAdapter.addTab(tabHost.newTabSpec("information").setIndicator(""), StoreInfoFragment.class, null);

		// Child indexes follow the addTab order above, so reordering the tabs means reordering
		// these backgrounds too.
		tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.recommendation);
		tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.story);
		tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.information);
		
		tabHost.getTabWidget().setDividerDrawable(R.drawable.action_bar_background); //设置分割线
		// The page opens on the story tab, the second one, rather than the first.
		tabHost.setCurrentTabByTag("story");
		
		collectorSimpleList = (ViewGroup)findViewById(R.id.collector_simple_list);	
		collectorSimpleList.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				Intent intent = new Intent(DetailStoreActivity.this, CollectorListActivity.class);
				// Passes the intent's id rather than the static storeId, so the list matches this
				// page's store.
				intent.putExtra("storeId", DetailStoreActivity.this.getIntent().getIntExtra("storeId", -1));
				startActivity(intent);
				
			}
		});
		getActionBar().hide();
		
	}

	public boolean onTouchEvent(MotionEvent event) {		
		return super.onTouchEvent(event);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can show
	 * toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The collect thread sends what 0 when it collected the store, 1 when it failed.
			if(msg.what == 0) {
				Toast.makeText(DetailStoreActivity.this, "已收藏", Toast.LENGTH_SHORT).show();				
			}			
			if(msg.what == 1) {
				Toast.makeText(DetailStoreActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	

	/**
	 * The loader delivers here on the main thread. A null store leaves the header, the collector
	 * list and the listener untouched.
	 */
	public void onLoadFinished(Loader<DetailStore> arg0, DetailStore detailStore) {
		if(detailStore != null) {
			this.detailStore = detailStore;
			// The info tab may register its listener after the store has loaded; then
			// setOnLoadFinished hands it the store.
			if (onLoadFinishedListener != null) {
				onLoadFinishedListener.onStoreInfoLoadFinished(detailStore);
			}
			
			shopDetailIcon.setImageBitmap(detailStore.getDetailIconBitmap());
			themeTv.setText(theme);
			addressTv.setText(detailStore.getAddress());
				
			//加载收藏列表
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			List<HashMap<String, Object>> collectors = detailStore.getCollectors();
			// Each collector map must hold a Bitmap under "icon" and a String under "name", or the
			// casts throw.
			for(HashMap<String, Object> collector : collectors) {
				// Inflated against the list so its layout params apply, but not attached; addView
				// below attaches it.
				View collectorItemView = inflater.inflate(R.layout.collector_item, collectorSimpleList, false);
				
				ImageView iconIv = (ImageView)collectorItemView.findViewById(R.id.collector_icon);
				iconIv.setImageBitmap((Bitmap)collector.get("icon"));
				TextView nameTv = (TextView)collectorItemView.findViewById(R.id.collector_name);
				nameTv.setText((String)collector.get("name"));				
				
				collectorSimpleList.addView(collectorItemView);
			} 
		}
			
		
	}

	/**
	 * Both the id and the bundle are ignored; every call yields a fresh loader bound to this
	 * activity.
	 */
	public Loader<DetailStore> onCreateLoader(int id, Bundle arg) {
		return new DetailStoreLoader(DetailStoreActivity.this);
	}

	/**
	 * Nothing is cleared here; the activity keeps its last store and the views built from it.
	 */
	public void onLoaderReset(Loader<DetailStore> arg0) {
		
	}
	
	
	/**
	 * A static nested loader holds no reference to the activity and takes the store id from the
	 * static storeId field.
	 */
	public static class DetailStoreLoader extends AsyncTaskLoader<DetailStore> {
		
		/**
		 * Caches the last fetched result so that onStartLoading can deliver it again without a new
		 * request.
		 */
		DetailStore detailstore = null;

		public DetailStoreLoader(Context context) {
			super(context);
		}

		@Override
		public DetailStore loadInBackground() {
			Context context = getContext();  //从父类获取引用
			// Runs on a background thread. Whatever HttpClientHelper returns, null included, is
			// both cached and returned.
			detailstore = HttpClientHelper.getDetailStore(context, storeId);
			return detailstore;			
		}			
		
		/**
		 * Forwards a result to the activity only while the loader is started. Because
		 * onReleaseResources is empty, the release calls here have no effect.
		 */
		public void deliverResult(DetailStore detailStore) {
	        if (isReset()) {
	            // An async query came in while the loader is stopped.  We
	            // don't need the result.
	            if (detailStore != null) {
	                onReleaseResources(detailStore);
	            }
	        }

	        if (isStarted()) {
	            // If the Loader is currently started, we can immediately
	            // deliver its results.
	            super.deliverResult(detailStore);
	        }

	        // Release the resources associated with the delivered result.
	        if (detailStore != null) {
	            onReleaseResources(detailStore);
	        }
	    }
		

		
		/**
	     * Handles a request to start the Loader.
	     */
	    @Override protected void onStartLoading() {
	        if (detailstore != null) {
	            // If we currently have a result available, deliver it
	            // immediately.
	            deliverResult(detailstore);
	        }

	        // A cached store skips the fetch unless takeContentChanged reports a change.
	        if (takeContentChanged() || detailstore == null) {
	            // If the data has changed since the last time it was loaded
	            // or is not currently available, start a load.
	            forceLoad();
	        }
	    }

	    /**
	     * Handles a request to stop the Loader.
	     */
	    @Override protected void onStopLoading() {
	        // Attempt to cancel the current load task if possible.
	        cancelLoad();
	    }

	    /**
	     * Handles a request to cancel a load.
	     */
	    @Override public void onCanceled(DetailStore detailStore) {
	        super.onCanceled(detailStore);

	        // Release the resources associated with the canceled result.
	        onReleaseResources(detailStore);
	    }

	    /**
	     * Handles a request to completely reset the Loader.
	     */
	    @Override protected void onReset() {
	        super.onReset();

	        // Ensure the loader is stopped
	        onStopLoading();

	        // Release the resources associated with the cached result.
	        if (detailstore != null) {
	            onReleaseResources(detailstore);
	            // Clearing the cache makes the next onStartLoading fetch again.
	            detailstore = null;
	        }
	    }

	    /**
	     * Helper function to take care of releasing resources associated
	     * with an actively loaded data set.
	     */
	    protected void onReleaseResources(DetailStore detailstore) {
	       
	    }		
								
	}
	
	/**
	 * Only one listener is kept, and a later call replaces it. Calling the listener right away
	 * when a store is already cached means it receives the store whether it registers before or
	 * after the load.
	 */
	public void setOnLoadFinished(StoreInfoFragment.OnStoreInfoLoadFinished onLoadFinished) {
		this.onLoadFinishedListener = onLoadFinished;
		if (detailStore != null) {
			onLoadFinished.onStoreInfoLoadFinished(detailStore);
		}
	}
	
	
	
}
