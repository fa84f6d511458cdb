/*
 * Sends blocking HTTP GET and POST requests with the Apache HttpClient and returns the response
 * body as text. get encodes the params map into a query string, while post builds either a JSON
 * body or a multipart form from the same map. Both copy the headers map onto the request before
 * calling openConnect. openConnect executes the request on a new client, reads the body only for
 * status 200, and shuts the client down afterwards. Every failure is logged and yields an empty
 * string, so an error and an empty reply look the same to callers.
 */
package com.melnevex.base.net;

import android.content.Context;
import android.text.TextUtils;

import com.melnevex.base.utils.UtilsJsonMapper;
import com.melnevex.base.utils.UtilsLog;
import com.melnevex.base.utils.UtilsSDCard;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetHttpGetPost {

    private static final String TAG = "HttpGetPost";

    /**
     * get
     *
     * @param uri    接口地址
     * @param params 参数
     */
    public static String get(String uri, Map<String, Object> params, Map<String, String> headers) {
        String requeString = "";

        try {
            String param = "";
            if (params != null) {
                UtilsLog.v(TAG, "##-->>Get params:" + UtilsJsonMapper.toLogJson(params));

                Iterator<String> keyIterator = params.keySet().iterator();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    Object value = params.get(key);
                    // Keys and values are appended as their toString() text, URL-encoded in UTF-8,
                    // and a null value becomes "null". For example, {a=1, b=x y} gives "?a=1&b=x+y",
                    // in the map's iteration order. The uri must not already have a query string.
                    if (TextUtils.isEmpty(param)) {
                        param = "?" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8");
                    } else {
                        param += "&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8");
                    }
                }
            }

            uri += param;
            UtilsLog.v(TAG, "##-->>Get Uri:" + uri);

            HttpGet httpGet = new HttpGet(uri);


            // setHeader replaces an existing header of the same name, so each key ends up with one
            // value from the map.
            if (headers != null) {
                UtilsLog.v(TAG, "##-->>Get header:" + UtilsJsonMapper.toLogJson(headers));

                Iterator<String> keyIterator = headers.keySet().iterator();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    String value = headers.get(key);
                    httpGet.setHeader(key, value);
                }
            }

            // GET never sends a file, so openConnect is passed false.
            requeString = openConnect(httpGet, false);
        } catch (Exception e) {
            UtilsLog.e(TAG, "##-->>Get failed", e);
        }

        return requeString;
    }

    /**
     * post
     *
     * @param uri                  接口地址
     * @param params               参数
     * @param isPictureCompression 是否压缩图片后上传
     * @param bodyIsJson           是否json形式提交
     */
    public static String post(String uri, Map<String, Object> params, Map<String, String> headers, boolean isPictureCompression, boolean bodyIsJson, Context context) {
        String requeString = "";

        try {
            // Becomes true once a File value is added, and is then passed on to openConnect.
            boolean isFile = false;
            UtilsLog.v(TAG, "##-->>Post Uri:" + uri);
            HttpPost httpPost = new HttpPost(uri);

            // With a null params map no entity is set, and the POST goes out with an empty body.
            if (params != null) {
                // The same JSON text serves as the log line and, when bodyIsJson is set, as the
                // request body. The body is therefore whatever UtilsJsonMapper.toLogJson produces.
                String paramsString = UtilsJsonMapper.toLogJson(params);
                UtilsLog.v(TAG, "##-->>Post params:" + paramsString);

                HttpEntity httpEntity;

                // In JSON mode no multipart parts are built and isFile stays false, whatever types
                // the map holds.
                if (bodyIsJson) {
                    StringEntity stringEntity = new StringEntity(paramsString, "UTF-8");//解决中文乱码问题
                    // setContentType replaces the type set by the StringEntity constructor, so the
                    // header carries no charset parameter.
                    stringEntity.setContentType("application/json");
                    httpPost.setEntity(stringEntity);
                } else {
                    MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
                    entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);//设置浏览器兼容模式
                    entitys.setCharset(Charset.forName("UTF-8"));//设置请求的编码格式
                    Iterator<String> keyIterator = params.keySet().iterator();
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        Object value = params.get(key);
                        // Only String and File values become parts. Other values, such as an
                        // Integer or null, are skipped without error.
                        if (value instanceof String) {
                            ContentType contentType = ContentType.create("text/plain", "UTF-8");
                            entitys.addTextBody(key, value.toString(), contentType);
                        } else if (value instanceof File) {
                            isFile = true;
                            File file = (File) value;
                            // With compression on, the File is replaced by the one
                            // UtilsSDCard.imagePathToFile returns for its path before it is
                            // attached.
                            if(isPictureCompression){
                                //图片压缩上传
                                file = UtilsSDCard.imagePathToFile(context, file.getPath());
                            }
                            // FileBody reads the file when the request is written, not here, so
                            // the file must still exist when openConnect executes.
                            ContentBody cbFile = new FileBody(file);
                            entitys.addPart(key, cbFile);
                        }
                    }

                    httpEntity = entitys.build();

                    httpPost.setEntity(httpEntity);
                }
            }

            if (headers != null) {
                UtilsLog.v(TAG, "##-->>Post header:" + UtilsJsonMapper.toLogJson(headers));

                Iterator<String> keyIterator = headers.keySet().iterator();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    String value = headers.get(key);
                    httpPost.setHeader(key, value);
                }
            }

            requeString = openConnect(httpPost, isFile);
        } catch (Exception e) {
            UtilsLog.e(TAG, "##-->>Post failed", e);
        }

        return requeString;
    }

    /**
     * 打开连接并请求数据
     */
    public static String openConnect(HttpUriRequest request, boolean isFile) {
        // Stays empty for any status other than 200, including other 2xx codes such as 201 or 204.
        String reque = "";
        HttpClient httpClient = null;
        try {
            // Each call uses a new client. The finally block shuts down its connection manager, so
            // connections are not reused between requests.
            httpClient = getHttpClient(isFile);
            // 请求httpClient，取得HttpResponse
            HttpResponse httpResponse = httpClient.execute(request);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            UtilsLog.v(TAG, "##-->>Http post/get status code:" + statusCode);
            // 请求成功
            if (statusCode == 200) {
                // 取得返回的字符串
                InputStream inputStream = httpResponse.getEntity().getContent();
                // Without a charset argument the reader decodes with the platform default, which
                // on Android is UTF-8.
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader buffer = new BufferedReader(inputStreamReader);
                StringBuffer sb = new StringBuffer();
                String line;
                // readLine drops line terminators and the lines are joined with nothing between
                // them. For example, a body of a, newline, b comes back as ab.
                while ((line = buffer.readLine()) != null) {
                    sb.append(line);
                }
                reque = sb.toString();

                if (!TextUtils.isEmpty(reque)) {
                    UtilsLog.v(TAG, "##-->>Http post/get request:" + reque);
                }
            }
        } catch (Exception e) {
            UtilsLog.e(TAG, "##-->>Http post/get failed", e);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return reque;
    }

    private static HttpClient getHttpClient(boolean isFile) {
        HttpClient httpClient;
        if (isFile) {
            httpClient = new DefaultHttpClient();
        } else {
            httpClient = new DefaultHttpClient();
        }
        // Sets HTTP/1.1 as the protocol version for requests sent through this client.
        httpClient.getParams().setParameter(
                "http.protocol.version", HttpVersion.HTTP_1_1);

        return httpClient;
    }
}
