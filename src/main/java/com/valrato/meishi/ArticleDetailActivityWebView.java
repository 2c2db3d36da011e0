package com.valrato.meishi;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrato.meishi.bean.DiscountDetailBean;
import com.valrato.meishi.thread.MeishiThread;
import com.valrato.meishi.widget.MyProgressDialog;

/**
 * Fetches one discount item and shows it in a WebView. initView starts a MeishiThread with the
 * formatted detail URL and shows a progress dialog. mHandler receives the result under
 * ARTICLE_RESULT, dismisses the dialog and either fills the title, date and HTML body or shows a
 * toast. The dialog and the thread reference are the state that the start and the callback share.
 */
public class ArticleDetailActivityWebView extends BaseActivity {
	private static final int ARTICLE_RESULT = 0;
	private View backButton;
	/**
	 * The %s is filled by formatUrl with the "did" intent extra.
	 */
	private static final String DISCOUNT_DETAIL_URL = "http://api.food-guide.example/discount/get_discount.php?pid=YOUR_PID&Did=%s";
	private MeishiThread loadThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_detail_wv_activity);

		initView();
	}

	private void initView() {
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.setBackgroundColor(Color.TRANSPARENT);

		backButton = findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// The dialog is assigned to the inherited field, so BaseActivity.onDestroy dismisses it if
		// the activity closes before the result arrives.
		mProgress = new MyProgressDialog(this);
		loadThread = new MeishiThread(DiscountDetailBean.class, formatUrl(),
				mHandler, ARTICLE_RESULT);
		loadThread.start();
		mProgress.show();
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and can touch views. It expects
	 * msg.obj to be a DiscountDetailBean or null.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == ARTICLE_RESULT) {
				// The reference is dropped once the result is handled.
				loadThread = null;

				if (mProgress.isShowing())
					mProgress.dismiss();

				DiscountDetailBean detail = (DiscountDetailBean) msg.obj;
				// A null result is reported as a network error; a bean whose isOk is false shows
				// the server's info text instead.
				if (detail == null)
					MeiShiBaseApp.showToast(R.string.net_exc);
				else if (detail.isOk) {
					fillViewValue(detail);
				} else
					MeiShiBaseApp.showToast(detail.info);
			}
		}

	};

	private void fillViewValue(DiscountDetailBean data) {
		String content = data.Description;

		((TextView) findViewById(R.id.title)).setText(data.Title);

		((TextView) findViewById(R.id.pubTime)).setText(data.PostDate);

		WebView webView = (WebView) findViewById(R.id.webView1);

		webView.setHorizontalScrollBarEnabled(false); // 横向滚动条
		webView.setVerticalScrollBarEnabled(false); // 纵向滚动条
		
		// Adds a fixed width to every image tag. For example, "<img src=a.jpg>" becomes "<img
		// width=300 src=a.jpg>", which keeps pictures within the screen width.
		content = content.replace("<img", "<img width=300");
		
		// The "about:blank" base URL means relative links in the description have no server to
		// resolve against.
		webView.loadDataWithBaseURL("about:blank", content, "text/html", "utf-8", null);
	}

	private String formatUrl() {
		String did = getIntent().getStringExtra("did");
		// For example, did "42" gives a URL ending in "&Did=42". A missing extra formats as
		// "Did=null".
		return String.format(DISCOUNT_DETAIL_URL, did);
	}

	@Override
	public String getPageId() {
		return Constant.DETAIL_DISCOUNT_PAGE_ID;
	}
}
