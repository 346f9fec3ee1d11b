/*
 * Wraps Fresco for the app's images: one-time pipeline setup, loading into a SimpleDraweeView,
 * disk prefetch, blocking bitmap loads and sharing a fetched image. initFresco must run before the
 * other Fresco calls. Most methods return quietly on an empty URL or a null view and catch
 * exceptions from Fresco. loadBitmap reads Fresco's disk cache directly and falls back to
 * NetworkClient.openStream, so it blocks and belongs off the main thread.
 */
package com.quasalio.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quasalio.c.NetworkClient;
import com.quasalio.divination.App;
import com.quasalio.divination.share.ShareInfo;
import com.quasalio.divination.image.BitmapUtil;
import com.quasalio.divination.wxapi.WxApiHelper;
import com.quasalio.util.AppLogger;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.ThreadUtil;

import java.io.File;
import java.io.InputStream;

import okhttp3.OkHttpClient;

public class ImageLoader
{
	public static Bitmap loadBitmap(final String imageUrl)
	{
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}

		try {
			// The lookup hits only if the entry was stored under a SimpleCacheKey equal to the
			// plain URL string; a miss, a resource that is not a file, or any exception falls
			// through to the download.
			FileBinaryResource cachedResource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(imageUrl));
			if (cachedResource != null) {
				File cachedFile = cachedResource.getFile();
				Bitmap bitmap = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
				// A cached file that fails to decode also falls through to the download.
				if (bitmap != null && !bitmap.isRecycled()) {
					return bitmap;
				}
			}
		}catch (Throwable ignored) {}

		// Downloads without the account headers; a failed open gives a null stream and then a null
		// bitmap.
		InputStream stream = NetworkClient.openStream(imageUrl);
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		CollectionUtils.closeQuietly(stream);

		return bitmap;
	}

	public static void initFresco()
	{
		try {
			// A separate client with default settings, so Fresco's requests carry neither
			// NetworkClient's pin nor the test-server redirect.
			OkHttpClient okClient = new OkHttpClient.Builder().build();

			ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(App.instance, okClient).build();

			Fresco.initialize(App.instance, config);
		}catch (Throwable t) {
			// A failure is only printed and leaves Fresco uninitialized.
			t.printStackTrace();
		}
	}

	public static void setPlaceholderRes(SimpleDraweeView view, int placeholderResId)
	{
		if (view == null) {
			return;
		}

		try {
			GenericDraweeHierarchy hierarchy = view.getHierarchy();
			// A view without a hierarchy first gets a default one, so the placeholder has
			// somewhere to go.
			if (hierarchy == null) {
				GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(view.getResources());

				hierarchy = builder.build();

				view.setHierarchy(hierarchy);
			}

			hierarchy.setPlaceholderImage(placeholderResId);
		}catch (Throwable ignored) {}
	}

	public static void showBitmap(SimpleDraweeView view, Bitmap bitmap)
	{
		if (view == null || bitmap == null || bitmap.isRecycled()) {
			return;
		}

		// The bitmap reaches the view as a data URI through Fresco rather than being set directly;
		// 100 is passed to BitmapUtil.toBase64.
		String dataUri = BitmapUtil.toBase64(bitmap, 100);
		dataUri = "data:image/png;base64," + dataUri;
		view.setImageURI(Uri.parse(dataUri));
	}

	public static void setImageUrl(SimpleDraweeView view, String imageUrl)
	{
		if (TextUtils.isEmpty(imageUrl) || null == view) {
			return;
		}
		try {
			ImageRequest request = ImageRequest.fromUri(imageUrl);
			view.setImageRequest(request);
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void setImageUrlWithListener(SimpleDraweeView view, String imageUrl, BaseControllerListener<ImageInfo> listener)
	{
		if (TextUtils.isEmpty(imageUrl) || null == view) {
			return;
		}
		try {
			PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
			if (listener != null) {
				builder.setControllerListener(listener);
			}

			builder.setUri(imageUrl);

			view.setController(builder.build());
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
			PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
			builder.setUri(imageUrl);

			// Only the request the controller builder made from the URL is used; no controller is
			// built.
			ImageRequest imageRequest = builder.getImageRequest();

			DataSource<CloseableReference<CloseableImage>> dataSource =
					ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(imageRequest, null);

			// Fresco guarantees the bitmap only inside onNewResultImpl, so sharing happens within
			// the callback, which runs on the executor passed below.
			dataSource.subscribe(new BaseBitmapDataSubscriber()
			{
				@Override
				protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>>dataSource)
				{
					AppLogger.debug("ShareImage onFailureImpl");
				}

				@Override
				protected void onNewResultImpl(Bitmap bitmap)
				{
					String logMessage = "ShareImage onNewResultImpl useless";
					// A missing or recycled bitmap is only logged and nothing is shared.
					if (bitmap != null && !bitmap.isRecycled()) {
						ShareInfo info = new ShareInfo();
						info.setThumbnail(bitmap);
						WxApiHelper.shareTo(info, shareType);
						logMessage = "ShareImage onNewResultImpl";
					}
					AppLogger.debug(logMessage);
				}
			}, ThreadUtil.getExecutor(2));
		}catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void prefetchImage(String imageUrl)
	{
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		
		Uri imgUri = Uri.parse(imageUrl);
		try {
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imgUri).build();
			// Fills the disk cache without decoding, so a later load of the same URL can skip the
			// download; loadBitmap finds it only if the cache key matches its own lookup.
			Fresco.getImagePipeline()
					.prefetchToDiskCache(request, null);
		}catch (Throwable ignored) {}
	}
}
