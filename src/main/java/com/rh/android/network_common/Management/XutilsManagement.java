/*
 * Adapts a generic request interface onto the bundled xutils HttpUtils and BitmapUtils. The plain,
 * JSON and upload requests each map the bean's method through preProcessing, copy headers and body
 * into RequestParams, set or clear the bean's interceptor on the one shared HttpUtils, and send
 * with an XutilsCallBack. That callback relays start, success, failure, cancel and progress events
 * to the bean's callback, keyed by url plus tag. Image loads use CustomBitmapLoadCallBack instead.
 * Uploads and downloads keep their HttpHandler in a field, so cancelFile can stop the most recent
 * one.
 */
package com.rh.android.network_common.Management;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.rh.android.network_common.Interface.IHttpManagment;
import com.rh.android.network_common.Interface.IHttpUploadAndDownloadCallBack;
import com.rh.android.network_common.bean.HttpRequestBean;
import com.rh.android.network_common.bean.ImageRequestBean;
import com.rh.android.network_common.bean.UploadAndDownloadFile;
import com.rh.android.network_common.xutils.BitmapUtils;
import com.rh.android.network_common.xutils.HttpUtils;
import com.rh.android.network_common.xutils.bitmap.BitmapCommonUtils;
import com.rh.android.network_common.xutils.bitmap.BitmapDisplayConfig;
import com.rh.android.network_common.xutils.bitmap.callback.BitmapLoadFrom;
import com.rh.android.network_common.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.rh.android.network_common.xutils.exception.HttpException;
import com.rh.android.network_common.xutils.http.HttpHandler;
import com.rh.android.network_common.xutils.http.RequestParams;
import com.rh.android.network_common.xutils.http.ResponseInfo;
import com.rh.android.network_common.xutils.http.callback.RequestCallBack;
import com.rh.android.network_common.xutils.http.client.HttpRequest.HttpMethod;
import com.rh.android.network_common.xutils.util.BitmapHelp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：基于xutils的http请求响应管理类
 */
public class XutilsManagement<T> implements IHttpManagment<T> {
	/**
	 * One HttpUtils serves every request, so its interceptor is state shared between calls and is
	 * reset on each send.
	 */
	private HttpUtils httpUtil;
	private BitmapUtils bitmapUtil;
	/**
	 * Holds only the latest upload or download handle; each new transfer overwrites the previous
	 * one.
	 */
	private HttpHandler<File> handler;
	private Context context;
	/**
	 * The time value is handed unchanged to the HttpUtils constructor.
	 */
	public XutilsManagement(Context context,int time){
		this.httpUtil = new HttpUtils(time);
		this.context = context;
	}

	@Override
	public void httpPerformRequest(HttpRequestBean<T> http) {
		HttpMethod method = preProcessing(http);
		RequestParams params = new RequestParams();
		/** 有无头标 **/
		if (http.getHeaderMap() != null) {
			Map<String, String> headmap = http.getHeaderMap();
			for (Entry<String, String> entry : headmap.entrySet()) {
				params.addHeader(entry.getKey(), entry.getValue());
			}
		}
		/** 有无数据 **/
		if (http.getBodyMap() != null) {
			Map<String, String> bodymap = http.getBodyMap();
			for (Entry<String, String> entry : bodymap.entrySet()) {
				// Body entries are sent as query-string parameters, whichever method was chosen.
				params.addQueryStringParameter(entry.getKey(), entry.getValue());
			}
		}
		/** 有无拦截器 **/
		if (http.getHttpInterceptor() != null) {
			// The interceptor is set on the shared HttpUtils; a request without one clears it.
			httpUtil.setInterceptor(http.getHttpInterceptor());
		} else httpUtil.setInterceptor(null);
		/** 发起请求 **/
		httpUtil.send(method, http.getUrl(), params, new XutilsCallBack(http));
	}

	@Override
	public void httpPerformRequestJson(HttpRequestBean<T> http) {
		HttpMethod method = preProcessing(http);
		RequestParams params = new RequestParams();
		/** 有无头标 **/
		if (http.getHeaderMap() != null) {
			Map<String, String> headmap = http.getHeaderMap();
			for (Entry<String, String> entry : headmap.entrySet()) {
				params.addHeader(entry.getKey(), entry.getValue());
			}
		}
		/** json构建 **/
		if (http.getJsonObject() != null) {
			Gson gson = new Gson();
			String input = gson.toJson(http.getJsonObject());
			if (http.isShowLog()) {
				Log.e(BaseManagment.TAG, "input===" + input);
			}
			try {
				// Gson output is reparsed by JSONObject before being sent, so a serialised value
				// that is not a JSON object (for example an array) raises JSONException and
				// surfaces as IllegalArgumentException.
				params.setBodyEntity(paramsToJsonEntity(new JSONObject(input).toString(), http.getCharset()));
			} catch (JSONException e) {
				throw new IllegalArgumentException("json转化异常");
			}
		} else {
			// Without a JSON object, the body map itself becomes the JSON body, so {a=1} is sent
			// as {"a":"1"}.
			if (http.isShowLog()) Log.e(BaseManagment.TAG, "input===" + new JSONObject(http.getBodyMap()).toString());
			params.setBodyEntity(paramsToJsonEntity(new JSONObject(http.getBodyMap()).toString(), http.getCharset()));
		}
		/** 有无拦截器 **/
		if (http.getHttpInterceptor() != null) {
			httpUtil.setInterceptor(http.getHttpInterceptor());
		} else httpUtil.setInterceptor(null);
		/** 发起请求 **/
		httpUtil.send(method, http.getUrl(), params, new XutilsCallBack(http));
	}

	@Override
	public void httpPerformRequestBitmap(ImageRequestBean http) {
		// A detached ImageView is created so the shared display path can run; the caller receives
		// the bitmap only through the bean's callback.
		ImageView image = new ImageView(context);
		http.setImageView(image);
		httpPerformRequestImageView(http);
	}

	@Override
	public void httpPerformRequestImageView(ImageRequestBean http) {
		// The bitmap loader is fetched and reconfigured on every call with this request's
		// placeholder, error image, decode config and a maximum size taken from the screen size.
		bitmapUtil = BitmapHelp.getBitmapUtils(context.getApplicationContext());
		bitmapUtil.configDefaultLoadingImage(http.getDefaultImageID());
		bitmapUtil.configDefaultLoadFailedImage(http.getErrorImageID());
		bitmapUtil.configDefaultBitmapConfig(http.getDecodeConfig());
		bitmapUtil.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
		bitmapUtil.display(http.getImageView(), http.getUrl(), new CustomBitmapLoadCallBack(http));
	}

	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		private ImageRequestBean imageBean;

		public CustomBitmapLoadCallBack(ImageRequestBean imageBean) {
			this.imageBean = imageBean;
		}

		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {

		}

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			super.onLoadCompleted(container, uri, bitmap, config, from);
			// Image callbacks are null-checked, so an image bean without a callback still loads
			// into its view.
			if (imageBean.getCallBack() != null) {
				// The key is the url with the tag appended, so url "/a.png" and tag "1" give
				// "/a.png1".
				imageBean.getCallBack().onSuccessCallBack(bitmap, imageBean.getUrl() + imageBean.getTag());
			}
		};

		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			super.onLoadFailed(container, uri, drawable);
			if (imageBean.getCallBack() != null) {
				imageBean.getCallBack().onFailureCallBack("failed", imageBean.getUrl() + imageBean.getTag());
			}
		};

		@Override
		public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
			super.onLoadStarted(container, uri, config);
			if (imageBean.getCallBack() != null) {
				imageBean.getCallBack().onStartCallBack(imageBean.getUrl() + imageBean.getTag());
			}
		}
	}

	@Override
	public void httpCancelRequest(HttpRequestBean<T> http) {

	}

	@Override
	public void httpUploadFile(UploadAndDownloadFile<String> fileBean) {
		HttpMethod method = preProcessing(fileBean);
		RequestParams params = new RequestParams();
		/** 有无头标 **/
		if (fileBean.getHeaderMap() != null) {
			Map<String, String> headmap = fileBean.getHeaderMap();
			for (Entry<String, String> entry : headmap.entrySet()) {
				params.addHeader(entry.getKey(), entry.getValue());
			}
		}
		/** 有无数据 **/
		if (fileBean.getBodyMap() != null) {
			Map<String, String> bodymap = fileBean.getBodyMap();
			for (Entry<String, String> entry : bodymap.entrySet()) {
				params.addQueryStringParameter(entry.getKey(), entry.getValue());
			}
		}
		// An empty single path switches to batch mode. Every batch path is added under the same
		// part name "file", and a null or empty batch list is rejected.
		if (TextUtils.isEmpty(fileBean.getUploadAndDownloadUrl())) {
			/** 多文件上传 **/
			if (fileBean.getBatchUrl() == null || fileBean.getBatchUrl().isEmpty()) throw new IllegalArgumentException("上传路径不许为空");
			Iterator<String> iterator = fileBean.getBatchUrl().iterator();
			while (iterator.hasNext()) {
				String path = iterator.next();
				params.addBodyParameter("file", new File(path));
			}
		} else {
			/** 单文件上传 **/
			params.addBodyParameter("file", new File(fileBean.getUploadAndDownloadUrl()));
		}
		/** 有无拦截器 **/
		if (fileBean.getHttpInterceptor() != null) {
			httpUtil.setInterceptor(fileBean.getHttpInterceptor());
		} else httpUtil.setInterceptor(null);
		/** 发起文件上传请求 **/
		handler = httpUtil.send(method, fileBean.getUrl(), params, new XutilsCallBack(fileBean));
	}

	@Override
	public void httpDownloadFile(UploadAndDownloadFile<File> fileBean) {
		// Only the url, the target path and the resume flag are used here; headers, body and
		// interceptor from the bean are not applied to downloads.
		if (TextUtils.isEmpty(fileBean.getUploadAndDownloadUrl())) throw new IllegalArgumentException("下载路径不许为空");
		handler = httpUtil.download(fileBean.getUrl(), fileBean.getUploadAndDownloadUrl(), fileBean.isResume(), false, new XutilsCallBack(fileBean));
	}

	/**
	 * This T is the callback's own type parameter and shadows the outer class's T. Unlike the
	 * image callback, every method here calls getCallBack() without a null check, so each request
	 * bean must carry a callback.
	 */
	class XutilsCallBack<T> extends RequestCallBack<T> {
		HttpRequestBean<T> httpBean;

		public XutilsCallBack(HttpRequestBean<T> httpBean) {
			this.httpBean = httpBean;
		}

		@Override
		public void onSuccess(ResponseInfo<T> responseInfo) {
			httpBean.getCallBack().onSuccessCallBack(responseInfo.result, httpBean.getUrl() + httpBean.getTag());
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The caller always receives this fixed network message; the error and msg arguments
			// are not passed on.
			httpBean.getCallBack().onFailureCallBack("当前网络无法正常使用，请查看您的网络连接方式", httpBean.getUrl() + httpBean.getTag());
		}

		@Override
		public void onStart() {
			super.onStart();
			httpBean.getCallBack().onStartCallBack(httpBean.getUrl() + httpBean.getTag());
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			httpBean.getCallBack().onCancelCallBack(httpBean.getUrl() + httpBean.getTag());
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			// Progress reaches the caller only when its callback implements
			// IHttpUploadAndDownloadCallBack; other callbacks never see onLoading.
			if (httpBean.getCallBack() instanceof IHttpUploadAndDownloadCallBack) {
				((IHttpUploadAndDownloadCallBack) httpBean.getCallBack()).onLoading(total, current, isUploading);
			}
		}
	};

	/**
	 * Wraps the JSON text in a StringEntity using the bean's charset. An unsupported charset is
	 * only printed, and the body then set is null.
	 */
	private HttpEntity paramsToJsonEntity(String params, String charset) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(params, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 枚举转换
	 */
	private HttpMethod preProcessing(HttpRequestBean http) {
		HttpMethod method = null;
		// A null method defaults to POST. In the switch, only GET maps to GET, and every other
		// value also becomes POST.
		if (http.getMethod() == null) return HttpMethod.POST;
		switch (http.getMethod()) {
		case POST:
			method = HttpMethod.POST;
			break;
		case GET:
			method = HttpMethod.GET;
			break;
		default:
			method = HttpMethod.POST;
			break;
		}
		return method;
	}

	/**
	 * Only the handle stored by the last upload or download can be cancelled here; plain and JSON
	 * requests keep no handle.
	 */
	public void cancelFile() {
		if (handler != null) {
			handler.cancel();
		}

	}

}
