package com.quasalio.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.a.b;
import com.facebook.cache.common.g;
import com.facebook.drawee.a.a.c;
import com.facebook.drawee.a.a.e;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.d.h;
import com.facebook.imagepipeline.d.j;
import com.facebook.imagepipeline.g.f;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quasalio.c.NetworkClient;
import com.quasalio.divination.App;
import com.quasalio.divination.share.ShareInfo;
import com.quasalio.divination.util.BitmapUtil;
import com.quasalio.divination.wxapi.WxApiHelper;
import com.quasalio.util.AppLogger;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.ThreadUtil;

import java.io.File;
import java.io.InputStream;

import okhttp3.v;

/**
 * Static helpers over Fresco. Each entry point catches its own errors, so a failed image never
 * throws to the caller.
 */
public class ImageLoader
{
	/**
	 * Checks for a file cached under the URL key first, then downloads synchronously. Because of
	 * the network fallback it must not run on the main thread.
	 */
	public static Bitmap loadBitmap(final String imageUrl)
	{
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}

		try {
			b cachedKey = (b) c.b().g().a(new g(imageUrl));
			if (cachedKey != null) {
				File resource = cachedKey.c();
				Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
				// A cached file that does not decode falls through to a fresh download.
				if (bitmap != null && !bitmap.isRecycled()) {
					return bitmap;
				}
			}
		}catch (Throwable ignored) {}

		InputStream stream = NetworkClient.openStream(imageUrl);
		// If openStream returned null, decoding yields null and that null is returned.
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		CollectionUtils.closeQuietly(stream);

		return bitmap;
	}

	public static void initFresco()
	{
		try {
			// A separate client from NetworkClient's, so its headers and certificatePinner do not
			// apply to image downloads.
			v okClient = new v.a().a();

			h config = com.facebook.imagepipeline.a.a.a.a(App.instance, okClient).a();

			// Failures are only printed, so later calls here end up in their own catch blocks.
			c.a(App.instance, config);
		}catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void setPlaceholderRes(SimpleDraweeView view, int placeholderResId)
	{
		if (view == null) {
			return;
		}

		try {
			com.facebook.drawee.generic.a hierarchy = view.getHierarchy();
			// Builds a default hierarchy when the view has none, so the placeholder has somewhere
			// to go.
			if (hierarchy == null) {
				com.facebook.drawee.generic.b builder = new com.facebook.drawee.generic.b(view.getResources());

				hierarchy = builder.s();

				view.setHierarchy(hierarchy);
			}

			hierarchy.a(placeholderResId);
		}catch (Throwable ignored) {}
	}

	public static void showBitmap(SimpleDraweeView view, Bitmap bitmap)
	{
		if (view == null || bitmap == null || bitmap.isRecycled()) {
			return;
		}

		// The whole bitmap is held as a base64 string in memory, so large bitmaps produce very
		// long URIs.
		String flag = BitmapUtil.toBase64(bitmap, 100);
		flag = "data:image/png;base64," + flag;
		view.setImageURI(Uri.parse(flag));
	}

	public static void setImageUrl(SimpleDraweeView view, String imageUrl)
	{
		if (TextUtils.isEmpty(imageUrl) || null == view) {
			return;
		}
		try {
			ImageRequest request = ImageRequest.a(imageUrl);
			view.setImageRequest(request);
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void setImageUrlWithListener(SimpleDraweeView view, String imageUrl, com.facebook.drawee.controller.b<f> listener)
	{
		if (TextUtils.isEmpty(imageUrl) || null == view) {
			return;
		}
		try {
			e builder = c.a();
			// A null listener is allowed; the controller is then built without one.
			if (listener != null) {
				builder.a(listener);
			}

			builder.a(imageUrl);

			view.setController(builder.i());
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void shareImage(String imageUrl, final int shareType)
	{
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		try {
			e builder = c.a();
			builder.a(imageUrl);

			ImageRequest imageRequest = builder.d();

			com.facebook.datasource.b<com.facebook.common.references.a<com.facebook.imagepipeline.g.c>> dataSource =
					j.a().h().a(imageRequest, null);

			// Callbacks run on executor 2 from ThreadUtil rather than the caller's thread, and the
			// share starts from there.
			dataSource.a(new com.facebook.imagepipeline.e.b()
			{
				@Override
				protected void f(com.facebook.datasource.b<com.facebook.common.references.a<com.facebook.imagepipeline.g.c>>dataSource)
				{
					AppLogger.debug("ShareImage onFailureImpl");
				}

				@Override
				protected void a(Bitmap bitmap)
				{
					String s = "ShareImage onNewResultImpl useless";
					// Only a live bitmap is shared; otherwise the result is only logged.
					if (bitmap != null && !bitmap.isRecycled()) {
						ShareInfo info = new ShareInfo();
						info.setThumbnail(bitmap);
						WxApiHelper.share(info, shareType);
						s = "ShareImage onNewResultImpl";
					}
					AppLogger.debug(s);
				}
			}, ThreadUtil.getExecutor(2));
		}catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Empty URLs are ignored and errors are swallowed, so callers get no signal of success.
	 */
	public static void prefetchImage(String imageUrl)
	{
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		
		Uri imgUri = Uri.parse(imageUrl);
		try {
			ImageRequest request = ImageRequestBuilder.a(imgUri).o();
			c.c()
					.b(request, null);
		}catch (Throwable ignored) {}
	}
}
