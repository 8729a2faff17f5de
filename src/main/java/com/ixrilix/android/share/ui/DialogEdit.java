/*
 * Builds the share-editing screen as a view tree. It has a top bar with back and send buttons and
 * a scrollable editor prefilled from the share map. Unless only plain text is shared, it also has
 * a bottom bar with a thumbnail, an optional friend button and a character counter. buildView
 * assembles the parts in a fixed order, because the counter code sets the image of the send button
 * that the top bar creates. Thumbnails are loaded off the UI thread by single-use executors, from
 * either a byte array or a URL; the load tasks and the click and touch listeners all receive this
 * object and work on its package-visible fields. updateThumb and showImage then turn the loaded
 * bitmap into a 40 dp thumbnail and a full-size preview.
 */
package com.ixrilix.android.share.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrilix.android.share.listener.IxrilixDialogEditShowFriendListener;
import com.ixrilix.android.share.listener.UserEditListener;
import com.ixrilix.android.share.ui.friend.FriendListView;
import com.ixrilix.android.share.util.BitmapUtil;
import com.ixrilix.android.share.util.DensityUtil;
import com.ixrilix.android.share.util.SnsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DialogEdit {

	/**
	 * 顶部条ID
	 */
	static int TITLE_BAR_ID = 10001;

	/**
	 * 编辑文本区域ID
	 */
	static int EDIT_AREA_ID = 10002;

	/**
	 * 底部条ID
	 */
	static int FOOTER_ID = 10003;

	/**
	 * Activity
	 */
	Activity activity = null;

	/**
	 * 主布局
	 */
	RelativeLayout rootLayout = null;

	TextView countView = null;

	/**
	 * Screen size read once in the constructor; showImage uses its width to shrink wide bitmaps
	 * and its height to decide whether a preview needs scrolling.
	 */
	DisplayMetrics metrics = null;

	/**
	 * 分享的数据
	 */
	HashMap shareData = null;

	/**
	 * 缩略图显示
	 */
	ImageView thumbView = null;

	/**
	 * 缩略图布局
	 */
	LinearLayout thumbHolder = null;

	/**
	 * Bitmap filled in by the load tasks; showImage may replace it with a copy scaled to screen
	 * width.
	 */
	Bitmap thumbBitmap = null;

	/**
	 * Bound to the main looper, so anything posted to it runs on the UI thread whatever thread
	 * built this object.
	 */
	Handler handler = null;

	/**
	 * Set when no thumbnail will be shown: an empty source, no matching share type, or once
	 * updateThumb has run.
	 */
	boolean noThumb = false;

	Dialog dialog = null;

	UserEditListener userEditListener = null;

	EditText editText = null;

	/**
	 * Holder for the full preview; created by buildLoadingView, and showImage does nothing while
	 * it is null.
	 */
	LinearLayout imageContainer = null;

	ExecutorService executor = null;
	/**
	 * Set by buildCountView when the counted length is above 140.
	 */
	boolean overLimit = false;
	boolean loading = false;
	boolean sending = false;
	/**
	 * Cleared by buildView when it finds a byte array, URL, title or thumbnail to show in a bottom
	 * bar.
	 */
	boolean textMode = true;
	boolean showFriendButton = false;

	IxrilixDialogEditShowFriendListener friendListener;

	public void setUserEditListener(UserEditListener listener) {
		this.userEditListener = listener;
	}

	/**
	 * Shared layout objects; the same instance is handed to several views, so changing a field on
	 * it changes it for all of them.
	 */
	ViewGroup.LayoutParams matchParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
	        ViewGroup.LayoutParams.FILL_PARENT);

	LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	        LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * 构造方法
	 */
	public DialogEdit(Activity activity, HashMap shareData, String checkedImgUrl, String defaultLeftServiceUrl,
	        boolean showFriendButton, IxrilixDialogEditShowFriendListener friendListener) {
		this.friendListener = friendListener;
		this.showFriendButton = showFriendButton;
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.shareData = shareData;
		// The activity must be stored before initDimensions runs, because toPx reads this field to
		// get the display density.
		this.activity = activity;
		initDimensions(this.activity);
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 构建编辑页面
	 */
	public RelativeLayout buildView() {

		// Built only once; later calls return the same tree, so share data changed afterwards does
		// not reach the views.
		if (rootLayout != null) {
			return rootLayout;
		}

		RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT);

		rootLayout = new RelativeLayout(activity);
		rootLayout.setLayoutParams(rootParam);
		rootLayout.setGravity(Gravity.BOTTOM);
		rootLayout.setBackgroundColor(Color.WHITE);

		// The title bar must be built before the thumb view, since buildCountView, reached from
		// buildThumbView, sets the image of sendButton, which buildTitleBar creates.
		rootLayout.addView(buildTitleBar());
		rootLayout.addView(buildEditView());

		// A non-null "btye" entry, or any non-empty url, title or thumbnail, adds the bottom bar;
		// otherwise textMode stays true and no bar, thumbnail or counter is built.
		if (shareData.get("btye") != null) {
			textMode = false;
			rootLayout.addView(buildThumbView((String) shareData.get("title")));
		} else if (!TextUtils.isEmpty((String) shareData.get("url")) || !TextUtils.isEmpty((String) shareData.get("title"))
		        || !TextUtils.isEmpty((String) shareData.get("thumbnail")) ) {
			textMode = false;
			rootLayout.addView(buildThumbView((String) shareData.get("title")));
		} else {
			textMode = true;
		}

		return rootLayout;
	}

	public void showFriendList(List friendList) {
		// Null or empty lists are ignored; otherwise the list opens in a new full-screen
		// ShareDialog, whose setContent also shows it, and the list's listener gets both this
		// editor and that dialog.
		if (friendList != null && friendList.size() > 0) {
			ShareDialog fldialog = new ShareDialog(activity, true);
			FriendListView friendView = new FriendListView(this.activity);
			friendView.setListener(new FriendListListener(this, fldialog));
			friendView.setFriends(friendList);
			fldialog.setContent(friendView);

		}
	}

	/**
	 * Creates a centered spinner with a loading label and stores it as imageContainer, which
	 * showImage later fills with the preview image.
	 */
	final LinearLayout buildLoadingView() {
		ProgressBar p;
		TextView t;
		imageContainer = new LinearLayout(activity);
		imageContainer.setLayoutParams(matchParams);
		imageContainer.setGravity(Gravity.CENTER);
		p = new ProgressBar(activity, null, android.R.attr.progressBarStyleInverse);
		imageContainer.addView(p);
		t = new TextView(activity);
		t.setText("读取中...");
		imageContainer.addView(t);
		return imageContainer;
	}

	final void showImageDialog(View sv, View img) {
		// Only one preview dialog is kept in the field, so an earlier one is dismissed before a
		// new full-screen, untitled dialog replaces it.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar);

		sv.setLayoutParams(matchParams);
		dialog.setContentView(sv);

		dialog.show();

		// The click listener goes on the image itself, not on the scroll view passed as content.
		img.setOnClickListener(new PreviewClickListener(this));

	}

	/**
	 * 标题栏的高度相关
	 */
	int titleBarHeight = 0;

	int titleWidth = 0;

	int titleHeight = 0;

	/**
	 * 按钮/图标的大小
	 */
	int iconSize = 0;

	/**
	 * 底部条高度
	 */
	int bottomBarHeight = 0;

	int textCount = 0;

	/**
	 * 两侧的小边距
	 */
	int sideMarginSmall = 0;

	int thumbSize = 0;

	/**
	 * 每一行的高度
	 */
	int rowHeight = 0;

	int rightMargin = 0;

	int leftMargin = 0;

	/**
	 * 初始化尺寸
	 */
	private void initDimensions(Activity activity) {
		// All sizes are dp converted to pixels by toPx; for example, if toPx(48) gives 96,
		// titleWidth is 128 and titleHeight 72.
		titleBarHeight = toPx(48);
		titleWidth = titleBarHeight * 4 / 3;
		titleHeight = titleBarHeight * 3 / 4;
		iconSize = toPx(25);
		// Starting value only; buildCountView overwrites textCount with the real count.
		textCount = 140;
		bottomBarHeight = toPx(160);
		sideMarginSmall = toPx(32);
		thumbSize = toPx(40);
		rowHeight = toPx(48);
		rightMargin = toPx(11);
		leftMargin = toPx(11);
	}

	/**
	 * 文字统计框
	 */
	private ViewGroup buildCountView() {
		// 文字统计
		LinearLayout.LayoutParams countParam = wrapParams;
		// countParam is the shared wrapParams object, so this margin also applies where showImage
		// uses wrapParams.
		countParam.rightMargin = rightMargin;

		RelativeLayout.LayoutParams countParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		textCount = ((String) shareData.get("title") + (String) shareData.get("text") + (shareData.get("btye") != null ? "" : (String) shareData.get("url"))).length();
		String hashMarks = "##";
		textCount += hashMarks.length();

		countView = new TextView(activity);

		// Above 140 the label shows 140 minus the count in red, so 150 shows "-10", and the send
		// icon switches to its pressed image; otherwise the label shows the count itself in black.
		if (textCount > 140) {
			overLimit = true;
			countView.setText((140 - textCount) + "");
			countView.setTextColor(Color.RED);
			sendButton.setImageBitmap(BitmapUtil.scale(activity,
			        loadDrawable("/com/ixrilix/android/share/assets/r_toward_press.png").getBitmap(), iconSize, iconSize));

		} else {
			overLimit = false;
			countView.setText(textCount + "");
			sendButton.setImageBitmap(BitmapUtil.scale(activity,
			        loadDrawable("/com/ixrilix/android/share/assets/r_toward.png").getBitmap(), iconSize, iconSize));
			countView.setTextColor(Color.BLACK);
		}

		countView.setLayoutParams(countParam);

		LinearLayout countL = new LinearLayout(activity);
		countL.setLayoutParams(countParent);
		countL.setGravity(Gravity.RIGHT);
		countL.addView(countView);

		return countL;

	}

	// -----工具方法
	private int toPx(int value) {
		// Converts dp to pixels with the activity's density; valid only once activity has been
		// set.
		return DensityUtil.dip2px(value, DensityUtil.getDensity(activity));
	}

	private void loadImageUrl(final String url) {
		// Null or empty URLs only mark noThumb and start no task.
		if (TextUtils.isEmpty(url)) {
			noThumb = true;
			return;
		}

		// Each call makes a new single-thread executor, which ends once its task is done, and
		// overwrites the field.
		executor = Executors.newFixedThreadPool(1);

		executor.execute(new LoadUrlTask(this, url));
		// shutdown lets the queued task finish but accepts no new ones, so the pool's thread ends
		// after this one load.
		executor.shutdown();

	}

	private void loadImageBytes(final byte[] bytes) {
		// Null or empty arrays only mark noThumb and start no task.
		if (bytes == null || bytes.length == 0) {
			noThumb = true;
			return;
		}

		executor = Executors.newFixedThreadPool(1);
		executor.execute(new LoadBytesTask(this, bytes));
		executor.shutdown();
	}

	/**
	 * Builds the bottom bar and picks the thumbnail source. A "btye" array comes first. Otherwise,
	 * when type is "img" or a thumbnail other than one fixed default is set, it uses the thumbnail
	 * URL, falling back to the url entry. Each chosen source starts a load and shows a grey box
	 * with a spinner until updateThumb replaces it. Without a "btye" entry, shareData must hold a
	 * non-null "type".
	 */
	private ViewGroup buildThumbView(final String title) {

		LinearLayout thumbBox;
		RelativeLayout.LayoutParams thumbBoxParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		        rowHeight);
		thumbBoxParam.leftMargin = leftMargin;
		RelativeLayout.LayoutParams thumbParam2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		        rowHeight);
		thumbParam2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Fixes the holder at 40 x 40 dp, the same bound updateThumb scales the bitmap to.
		LinearLayout.LayoutParams thumbParam = new LinearLayout.LayoutParams(toPx(40), toPx(40));
		thumbParam.leftMargin = leftMargin;
		RelativeLayout.LayoutParams shareBarParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		shareBarParam.leftMargin = leftMargin;

		thumbBox = new LinearLayout(activity);
		thumbBox.setOrientation(LinearLayout.HORIZONTAL);
		thumbBox.setLayoutParams(thumbBoxParam);
		thumbBox.setGravity(Gravity.CENTER_VERTICAL);

		Log.i("SinaSNS Type",shareData+"");

		if (shareData.get("btye") != null) {
			loadImageBytes((byte[]) shareData.get("btye"));
			thumbHolder = new LinearLayout(activity);
			thumbHolder.setLayoutParams(thumbParam);
			thumbHolder.setBackgroundColor(Color.GRAY);
			thumbHolder.setGravity(Gravity.CENTER);
			thumbHolder.setLayoutParams(thumbParam);

			ProgressBar p = new ProgressBar(activity, null, android.R.attr.progressBarStyle);

			thumbHolder.addView(p);

			thumbHolder.setOnClickListener(new BytesThumbClickListener(this));

			thumbBox.addView(thumbHolder);
		}

		else if (shareData.get("type").equals("img") || !TextUtils.isEmpty((String) shareData.get("thumbnail")) && !shareData.get("thumbnail").equals("http://static.adserver.example/creative/MobileDefaultCreative/icon-80_80.png")) {
			if (!TextUtils.isEmpty((String) shareData.get("thumbnail"))) {
				loadImageUrl((String) shareData.get("thumbnail"));
				thumbHolder = new LinearLayout(activity);
				thumbHolder.setLayoutParams(thumbParam);
				thumbHolder.setBackgroundColor(Color.GRAY);
				thumbHolder.setGravity(Gravity.CENTER);
				thumbHolder.setLayoutParams(thumbParam);
				ProgressBar p = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
				thumbHolder.addView(p);
				thumbHolder.setOnClickListener(new ThumbnailClickListener(this));
				thumbBox.addView(thumbHolder);
			} else if (!TextUtils.isEmpty((String) shareData.get("url"))) {
				loadImageUrl((String) shareData.get("url"));
				thumbHolder = new LinearLayout(activity);
				thumbHolder.setLayoutParams(thumbParam);
				thumbHolder.setBackgroundColor(Color.GRAY);
				thumbHolder.setGravity(Gravity.CENTER);
				thumbHolder.setLayoutParams(thumbParam);
				ProgressBar p = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
				thumbHolder.addView(p);
				thumbHolder.setOnClickListener(new UrlThumbClickListener(this));
				thumbBox.addView(thumbHolder);
			} else {
				noThumb = true;
			}
		} else {
			noThumb = true;
		}
		
		// The friend button appears only when it was requested and a listener was given.
		if (showFriendButton && friendListener != null) {
			ImageButton forward_button = new ImageButton(activity);
			BitmapDrawable fd_drawable = loadDrawable("/com/ixrilix/android/share/assets/friend_click_button.png");
			// Button size is two thirds of the bitmap's size times the screen density; a 60 x 45
			// bitmap at density 1.5 becomes 40 x 30, then 60 x 45 px.
			int d_width = fd_drawable.getBitmap().getWidth() * 2 / 3;
			int d_height = fd_drawable.getBitmap().getHeight() * 2 / 3;

			float scale = activity.getResources().getDisplayMetrics().density;
			forward_button.setBackgroundDrawable(fd_drawable);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (d_width * scale),
			        (int) (d_height * scale));
			// This margin is raw pixels, not converted by toPx.
			param.setMargins(10, 0, 0, 0);
			param.gravity = Gravity.CENTER_VERTICAL;
			thumbBox.addView(forward_button, param);// 把转发按钮加到布局

			forward_button.setOnClickListener(new FriendButtonClickListener(this));// 添加监听事件

		}

		FrameLayout thumb_parent = new FrameLayout(activity);
		// FOOTER_ID lets the edit area sit above this bar.
		thumb_parent.setId(FOOTER_ID);
		// The frame is rowHeight + 2 tall, with 2 px top padding over a grey background, so a 2 px
		// grey line shows above the bar.
		thumb_parent.setPadding(0, 2, 0, 0);
		thumb_parent.setBackgroundColor(Color.rgb(179, 179, 179));
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		        rowHeight + 2);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		thumb_parent.setLayoutParams(param);

		FrameLayout thumbBoxFrame = new FrameLayout(activity);
		thumbBoxFrame.setLayoutParams(thumbParam2);
		thumbBoxFrame.setBackgroundDrawable(loadDrawable("/com/ixrilix/android/share/assets/r_bg.9.png"));
		thumbBoxFrame.addView(thumbBox);

		RelativeLayout countP = new RelativeLayout(activity);
		ViewGroup.LayoutParams countPParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, rowHeight);
		countP.setLayoutParams(countPParam);
		countP.setGravity(Gravity.CENTER_VERTICAL);
		// buildCountView also sets sendButton's image and overLimit.
		countP.addView(buildCountView());

		// thumbBox and the counter share one FrameLayout and overlap; the counter's full-width
		// wrapper uses right gravity, so the count sits at the right edge.
		thumbBoxFrame.addView(countP);
		thumb_parent.addView(thumbBoxFrame);

		return thumb_parent;
	}

	final BitmapDrawable loadDrawable(String name) {

		// Reads a PNG packaged on the classpath beside the classes rather than from Android
		// resources; the stream is closed after decoding, and a failed close is ignored.
		InputStream stream = this.getClass().getResourceAsStream(name);
		BitmapDrawable drawable = new BitmapDrawable(stream);
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
		return drawable;
	}

	private ViewGroup buildEditView() {

		// 内容框
		RelativeLayout.LayoutParams contentBoxParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		        RelativeLayout.LayoutParams.FILL_PARENT);
		contentBoxParam.leftMargin = leftMargin;
		contentBoxParam.rightMargin = rightMargin;

		RelativeLayout.LayoutParams contPParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		        RelativeLayout.LayoutParams.FILL_PARENT);
		// Placed between the title bar and the bottom bar through their IDs.
		contPParam.addRule(RelativeLayout.BELOW, TITLE_BAR_ID);
		contPParam.addRule(RelativeLayout.ABOVE, FOOTER_ID);

		ViewGroup contentWrapper;
		ScrollView sv;

		// 文字编辑框
		editText = new EditText(activity);
		editText.setGravity(Gravity.TOP);
		editText.setTextColor(Color.BLACK);
		editText.setBackgroundDrawable(loadDrawable("/com/ixrilix/android/share/assets/r_bg.9.png"));
		String text = null;
		// The prefill matches the count in buildCountView. With a byte array it is "#" + title +
		// text + "#". For audio the url follows the closing mark. Otherwise the url sits inside
		// the marks, so title "A", text "B", url "u" gives "#ABu#".
		if (shareData.get("btye") != null) {
			text = (String) shareData.get("title") + (String) shareData.get("text");

			editText.setText("#" + text + "#");
			
		} else if(shareData.get("type").equals("audio")){
			text = (String) shareData.get("title") + (String) shareData.get("text");
			editText.setText("#" + text + "#" + (String) shareData.get("url"));
		}else {
			text = (String) shareData.get("title") + (String) shareData.get("text") + (String) shareData.get("url");
			editText.setText("#" +text + "#");
		}
		// Puts the cursor after the prefilled text.
		editText.setSelection(editText.getText().length());
		editText.setFocusable(true);
		editText.addTextChangedListener(new EditTextWatcher(this));

		sv = new ScrollView(activity);
		sv.setLayoutParams(contentBoxParam);
		// fillViewport stretches the editor to the full scroll view height, so short text still
		// gets a full-height typing area.
		sv.setFillViewport(true);
		sv.addView(editText);

		contentWrapper = new LinearLayout(activity);
		contentWrapper.setLayoutParams(contentBoxParam);
		contentWrapper.addView(sv);

		// 包装
		FrameLayout contP = new FrameLayout(activity);
		contP.setId(EDIT_AREA_ID);
		contP.setLayoutParams(contPParam);
		contP.setBackgroundDrawable(loadDrawable("/com/ixrilix/android/share/assets/r_bg.9.png"));
		contP.addView(contentWrapper);

		return contP;
	}

	/**
	 * 构建标题栏（顶部）
	 */
	private ViewGroup buildTitleBar() {

		LinearLayout.LayoutParams sendParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		sendParam.rightMargin = rightMargin;
		RelativeLayout.LayoutParams titleBarWrapParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		        titleBarHeight);
		titleBarWrapParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// 左侧按钮
		LinearLayout.LayoutParams backButtonParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		backButtonParam.leftMargin = leftMargin;

		// 中间标题
		LinearLayout titleParent = new LinearLayout(activity);
		titleParent.setLayoutParams(matchParams);
		titleParent.setGravity(Gravity.CENTER);
		TextView title = new TextView(activity);
		title.setGravity(Gravity.CENTER);

		// SNSID must be an integer string, or Integer.parseInt throws NumberFormatException; the
		// title is the name SnsUtil gives that ID.
		title.setText(SnsUtil.getSnsName(Integer.parseInt((String) shareData.get("SNSID"))));

		title.setTextSize(16);
		title.setTextColor(Color.WHITE);

		titleParent.addView(title);

		// 右侧发送框
		LinearLayout sendParent = new LinearLayout(activity);
		// The touch area is twice the icon width and the full bar height, wider than the icon
		// itself.
		sendParent.setLayoutParams(new ViewGroup.LayoutParams(iconSize * 2, ViewGroup.LayoutParams.FILL_PARENT));
		sendParent.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		// 发送
		sendButton = new ImageView(activity);
		sendButton.setImageBitmap(BitmapUtil.scale(activity, loadDrawable("/com/ixrilix/android/share/assets/r_toward.png").getBitmap(),
		        iconSize, iconSize));
		sendButton.setLayoutParams(sendParam);
		// Touches are handled on the wider parent, not on the icon.
		sendParent.setOnTouchListener(new SendTouchListener(this));
		sendParent.addView(sendButton);

		// 左侧返回框
		LinearLayout backParent = new LinearLayout(activity);
		backParent.setLayoutParams(new ViewGroup.LayoutParams(iconSize * 2, ViewGroup.LayoutParams.FILL_PARENT));
		backParent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		// 返回列表
		backButton = new ImageView(activity);
		backButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT));
		backButton.setImageBitmap(BitmapUtil.scale(activity, loadDrawable("/com/ixrilix/android/share/assets/r_back.png").getBitmap(),
		        iconSize, iconSize));
		backButton.setLayoutParams(backButtonParam);
		backParent.setOnTouchListener(new BackTouchListener(this));
		backParent.addView(backButton);

		LinearLayout sendParentWrapper = new LinearLayout(activity);
		sendParentWrapper.setLayoutParams(matchParams);
		sendParentWrapper.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		LinearLayout backParentWrapper = new LinearLayout(activity);
		backParentWrapper.setLayoutParams(matchParams);
		backParentWrapper.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		sendParentWrapper.addView(sendParent);
		backParentWrapper.addView(backParent);

		// The title, send and back layers each fill the bar and overlap; each wrapper's gravity
		// pins its button to one side while the title stays centered.
		FrameLayout titleFrame = new FrameLayout(activity);
		titleFrame.setId(TITLE_BAR_ID);
		titleFrame.setBackgroundColor(Color.parseColor("#2AA4E5"));
		titleFrame.addView(titleParent);
		titleFrame.addView(sendParentWrapper);
		titleFrame.addView(backParentWrapper);
		titleFrame.setLayoutParams(titleBarWrapParam);

		return titleFrame;
	}

	ImageView backButton;

	ImageView sendButton;

	float density = 0;

	float scale = 0;

	final void saveUserExtra() {
		// Stores the edited text with a leading space under "userextra" in the same map passed to
		// the constructor, so the caller's map holds it.
		shareData.put("userextra", " " + editText.getText().toString());
	}

	private void showImage() {

		// Needs both a container from buildLoadingView and a loaded bitmap.
		if (imageContainer == null || thumbBitmap == null) {
			return;
		}

		int width = thumbBitmap.getWidth();
		int height = thumbBitmap.getHeight();

		// Wider bitmaps are scaled to screen width keeping the aspect ratio: 1440 x 900 on a 720
		// px wide screen gives 720 x 450.
		if (width > metrics.widthPixels) {

			height = metrics.widthPixels * height / width;
			width = metrics.widthPixels;

			thumbBitmap = BitmapUtil.scale(activity, thumbBitmap, width, height);

		}

		PreviewImageView iv = new PreviewImageView(this, activity);
		iv.setImageBitmap(thumbBitmap);

		// If the image is taller than the screen, it goes into a ScrollView shown in its own
		// dialog instead of in the loading view.
		if (height > metrics.heightPixels) {
			ScrollView sv = new ScrollView(activity);
			sv.setLayoutParams(wrapParams);
			sv.addView(iv);
			sv.setVerticalFadingEdgeEnabled(false);

			showImageDialog(sv, iv);
			return;
		}

		// Otherwise the image replaces the spinner and label.
		imageContainer.removeAllViews();
		imageContainer.addView(iv);

	}

	final void updateThumb() {

		// Shows the full preview first, when its container exists.
		showImage();

		noThumb = true;

		if (thumbView == null) {
			thumbView = new ImageView(activity);
		}

		if (thumbHolder == null) {
			thumbHolder = new LinearLayout(activity);
		}

		// With no bitmap, the spinner is removed, a plain background is set and both click
		// listeners are cleared, so tapping does nothing.
		if (thumbBitmap == null) {
			if (thumbHolder != null) {
				thumbHolder.removeAllViews();
				thumbHolder.setBackgroundDrawable(loadDrawable("/com/ixrilix/android/share/assets/r_bg.9.png"));
				thumbHolder.setOnClickListener(null);
				thumbView.setOnClickListener(null);
			}

			return;
		}

		int width = thumbBitmap.getWidth();
		int height = thumbBitmap.getHeight();

		// Fits the bitmap in a 40 dp square keeping its ratio, computed in whole dp before toPx.
		// For example, 300 x 200 gives 40 x 26 dp because 8000 / 300 rounds down, and square
		// bitmaps take the else branch and come out 40 x 40.
		boolean wider = width > height;
		if (wider) {
			height = toPx(40 * height / width);
			width = toPx(40);
		} else {
			width = toPx(40 * width / height);
			height = toPx(40);
		}

		// The same listener goes on the holder and the image, so a tap on either is handled alike.
		View.OnClickListener thumbClickListener = new ThumbClickListener(this);

		thumbView.setImageBitmap(BitmapUtil.scale(activity, thumbBitmap, width, height));

		thumbHolder.setOnClickListener(thumbClickListener);
		thumbView.setOnClickListener(thumbClickListener);
		thumbHolder.removeAllViews();
		thumbHolder.addView(thumbView);
	}
}
