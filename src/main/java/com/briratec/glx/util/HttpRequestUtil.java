/*
 * Fetches game-guide data from one server and hands it to callers through IApiCallBack, keeping a
 * local copy to fall back on. Each public fetch builds query parameters, sends a GET through one
 * shared AsyncHttpClient, and unwraps a JSON envelope whose "data" holds a "dataList" array or
 * object. fastjson turns that payload into model objects. On success some results are written to
 * app-private files with saveObject. When a later request fails, readObject loads that copy and
 * passes it to onSuccess, so a failure with a usable cache looks like success to the caller.
 * sendDownloadLog is a fire-and-forget POST that reports nothing back.
 */
package com.briratec.glx.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.briratec.glx.BaseApplication;
import com.briratec.glx.model.GameModel;
import com.briratec.glx.model.IllustratedModel;
import com.briratec.glx.model.ScreenGlxModel;
import com.briratec.glx.model.ScreenGwdzModel;
import com.briratec.glx.model.StrategyModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestUtil {

    /**
     * Cache file name prefixes. STRATEGY_LIST_DATA gets the list type or "illustrated" appended,
     * STRATEGYAD_LIST_DATA gets "action", and SCREEN_LIST_DATA is used as is or with "_gwdz".
     * These fields are public and not final, so reassigning one changes the file that later saves
     * and reads use.
     */
    public static String STRATEGY_LIST_DATA = "strategy_list_";
    public static String STRATEGYAD_LIST_DATA = "strategyad_list_";
    public static String SCREEN_LIST_DATA = "screen_list";
    public static String GAME_LIST_DATA = "game_list";

    /**
     * One client shared by every request, created lazily in getInstance. Settings such as the
     * timeout are shared too.
     */
    private static AsyncHttpClient asyncHttpClient;

    /**
     * DATA and DATA_LIST are the envelope keys read from each response. PAGE_SIZE and PAGE_INDEX
     * are also the query parameter names sent to the server.
     */
    public static final String DATA = "data";
    public static final String DATA_LIST = "dataList";
    public static final String PAGE_SIZE = "pageSize";
    public static final String PAGE_INDEX = "pageIndex";

    // The server's address: the system property glx.server when set (e.g. a server on this
    // machine), else the app's own host.
    private static String SERVERURL = System.getProperty("glx.server", "http://api.example");

    /**
     * Three methods share this endpoint: getIllustratedGwdzList, getIllustratedGlxList and
     * getSearchIllustratedList. Only the query parameters tell them apart.
     */
    private static final String ILLUSTRATED_LIST_URL = SERVERURL + "/wiki/glx/list";
    //图鉴攻略详情
    public static final String ILLUSTRATED_DETAILS_URL = SERVERURL + "/wiki/glx/character?id=";

    //攻略列表
    private static final String STRATEGY_LIST_URL = SERVERURL + "/wiki/glx/getNews";
    //筛选
    private static final String SCREEN_LIST_URL = SERVERURL + "/wiki/glx/filter";

    /**
     * Static final, so this URL and DOWNLOAD_URL are built once, at class initialization. Any
     * channel value that PreferencesUtil returns afterwards is not reflected in them.
     */
    public static final String UPDATE_URL = SERVERURL + "/client/strategyUpdate?channel=" + PreferencesUtil.getChannel() + "&type=glx";
    public static final String DOWNLOAD_URL = SERVERURL + "/strategy/list?type=" + PreferencesUtil.getMetaValue(BaseApplication.getInstance(), "BaiduMobAd_CHANNEL");
    public static final String HUODONG_DETAILS_URL = SERVERURL + "/post2/view?id=";
    public static final String SEARCH_URL = SERVERURL + "/news/GetNewsByWiki";
    public static final String STRATEGYAD_URL = SERVERURL + "/strategy/ad?";
    public static final String LOGDOWNLOADAPP = SERVERURL + "/log/downloadApp_128";

    /**
     * Synchronized so that two threads cannot both see null and each create a client.
     */
    private static synchronized AsyncHttpClient getInstance() {
        if (asyncHttpClient == null) {
            asyncHttpClient = new AsyncHttpClient();
        }
        return asyncHttpClient;
    }

    /**
     * A JSON handler whose failures without a body (a time-out, no network) and with a JSON body
     * reach the same onFailure(int, Header[], String, Throwable) as those with a text body.
     */
    private abstract static class JsonHandler extends JsonHttpResponseHandler {
        /**
         * Passes the JSON-body failure to the String overload. String.valueOf turns a null
         * errorResponse into the text "null", so on this path responseString is never null. A null
         * headers array becomes an empty one, so headers.toString() in the subclasses' logging can
         * run.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            onFailure(statusCode, headers == null ? new Header[0] : headers, String.valueOf(errorResponse), throwable);
        }
    }

    /**
     * Fetches a single ad entry. Here "data" is one object, not a list, and it is wrapped in a
     * one-element list before caching and delivery. A failed request falls back to the cached list
     * under "strategyad_list_action".
     */
    public static void getStrategyADList(final IApiCallBack apiCallBack) {
        // The timeout is set on the shared client, so it applies to whatever request any caller
        // sends next. Every fetch in this class sets the same 5000 ms before sending.
        getInstance().setTimeout(5000);
        RequestParams params = new RequestParams();
        params.put("type", "glx_itmo");
        getInstance().get(STRATEGYAD_URL, params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, final Header[] headers, final JSONObject response) {
                try {
                    Log.d("getStrategyADList---->onSuccess", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + response.toString());
                    List<GameModel> list = new ArrayList<GameModel>();
                    // getJSONObject throws JSONException when "data" is missing or not an object.
                    // The catch below then calls onSuccess(null), so null on success means no
                    // usable data.
                    JSONObject object = response.getJSONObject(DATA);
                    if (object != null && object.length() > 0) {
                        GameModel model = JSON.parseObject(object.toString(), GameModel.class);
                        list.add(model);
                        if (list != null && list.size() > 0) {
                            saveObject((Serializable) list, STRATEGYAD_LIST_DATA + "action");
                        }
                        // Delivers a List<GameModel> holding exactly one model.
                        apiCallBack.onSuccess(list, statusCode);
                    } else {
                        apiCallBack.onSuccess(null, statusCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onSuccess(null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.d("getStrategyADList---->onFailure", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + responseString.toString());
                // Unchecked cast. The file holds whatever saveObject last wrote under this name,
                // and readObject returns null if it is missing or unreadable.
                List<GameModel> data = (List<GameModel>) readObject(STRATEGYAD_LIST_DATA + "action");
                // A non-empty cache turns the failure into onSuccess. The failure's statusCode is
                // still passed along, so a caller that checks the code can tell this result came
                // from the cache.
                if (data != null && data.size() > 0) {
                    apiCallBack.onSuccess(data, statusCode);
                } else {
                    apiCallBack.onFailure(responseString, statusCode);
                }
                // Runs after the callback, so the callback result does not wait on the base
                // class's failure handling.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });

    }

    /**
     * Posts one download log entry with the given fields as form parameters. Nothing is returned
     * and the caller is never notified of the outcome.
     */
    public static void sendDownloadLog(String UUID, String channel, String downloadId, String url, String app_version_name, String momo_version_code, String type) {
        getInstance().setTimeout(5000);
        RequestParams params = new RequestParams();
        params.put("device_id", UUID);
        params.put("channel", channel);
        params.put("res_subject_id", downloadId);
        params.put("url", url);
        params.put("app_version_name", app_version_name);
        params.put("momo_version_code", momo_version_code);
        params.put("type", type);

        // A bare ResponseHandlerInterface rather than a JSON handler. Only sendResponseMessage
        // does work, so start, progress, success, failure, retry and cancel notifications all go
        // nowhere.
        getInstance().post(LOGDOWNLOADAPP, params, new ResponseHandlerInterface() {
            @Override
            public void sendResponseMessage(HttpResponse response) throws IOException {
                // Consuming the body hands the connection back to the client's pool.
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }

            @Override
            public void sendStartMessage() {

            }

            @Override
            public void sendFinishMessage() {

            }

            @Override
            public void sendProgressMessage(int bytesWritten, int bytesTotal) {

            }

            @Override
            public void sendCancelMessage() {

            }

            @Override
            public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void sendRetryMessage(int retryNo) {

            }

            @Override
            public void setUseSynchronousMode(boolean sync) {

            }

            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }

            @Override
            public void setRequestURI(URI requestURI) {

            }

            @Override
            public URI getRequestURI() {
                // Always null, because setRequestURI ignores its argument. getRequestHeaders
                // behaves the same way.
                return null;
            }

            @Override
            public void setRequestHeaders(Header[] requestHeaders) {

            }

            @Override
            public Header[] getRequestHeaders() {
                return null;
            }

            @Override
            public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {

            }

            @Override
            public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {

            }
        });
    }

    /**
     * Fetches one page of the strategy list for a type. Page 1 is cached per type, e.g. type "x"
     * is stored in the file "strategy_list_x", so different types keep separate copies.
     */
    public static void getStrategyList(final String type, final int pageIndex, int pageSize, final IApiCallBack apiCallBack) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put(PAGE_SIZE, pageSize);
        params.put(PAGE_INDEX, pageIndex);
        params.put("device_id", PreferencesUtil.getUUID());

        getInstance().setTimeout(5000);
        getInstance().get(STRATEGY_LIST_URL, params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, final Header[] headers, final JSONObject response) {
                try {
                    Log.d("getStrategyList---->onSuccess ", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + response.toString());
                    // Throws JSONException if "data" or "dataList" is missing or of the wrong
                    // kind. The catch then delivers onSuccess(null).
                    JSONArray array = response.getJSONObject(DATA).getJSONArray(DATA_LIST);
                    if (array != null && array.length() > 0) {
                        List<StrategyModel> data = JSON.parseArray(array.toString(), StrategyModel.class);
                        if (data != null && data.size() > 0) {
                            // Only the first page is saved, so the cache always holds the head of
                            // the list. Saving later pages would overwrite it with a page a list
                            // screen could not show first.
                            if (pageIndex == 1) {
                                saveObject((Serializable) data, STRATEGY_LIST_DATA + type);
                            }
                        }
                        // Reached only with a non-empty array. The parsed list is passed through
                        // even in the rare case it is empty.
                        apiCallBack.onSuccess(data, statusCode);
                    } else {
                        apiCallBack.onSuccess(null, statusCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onSuccess(null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("getStrategyList---->onFailure", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + responseString.toString());
                List<StrategyModel> data = (List<StrategyModel>) readObject(STRATEGY_LIST_DATA + type);
                // The cache is offered only for page 1. A failed request for page 2 gets onFailure
                // even when a cache exists, which keeps a pager from getting page 1 again as if it
                // were page 2.
                if (pageIndex == 1 && data != null && data.size() > 0) {
                    apiCallBack.onSuccess(data, statusCode);
                } else {
                    apiCallBack.onFailure(responseString, statusCode);
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Requests one filtered page of illustrated entries, with each filter sent as its own query
     * parameter. Page 1 is cached under "strategy_list_illustrated", the same file
     * getIllustratedGlxList writes. A failure here can therefore be answered with results from the
     * other method's filters.
     */
    public static void getIllustratedGwdzList(int pageSize, final int pageIndex, String atkattribute, String ability, String xshill, String friendskill, String race, int atk, int hp, int speed, final IApiCallBack apiCallBack) {
        RequestParams params = new RequestParams();
        params.put(PAGE_SIZE, pageSize);
        params.put(PAGE_INDEX, pageIndex);
        params.put("atkattribute", atkattribute);
        params.put("ability", ability);
        params.put("xshill", xshill);
        params.put("friendskill", friendskill);
        params.put("race", race);
        params.put("atk", atk);
        params.put("hp", hp);
        params.put("speed", speed);

        getInstance().setTimeout(5000);
        getInstance().get(ILLUSTRATED_LIST_URL, params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, final Header[] headers, final JSONObject response) {
                try {
                    Log.d("getIllustratedGwdzList--->onSuccess ", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + response.toString());
                    JSONArray array = response.getJSONObject(DATA).getJSONArray(DATA_LIST);
                    if (array != null && array.length() > 0) {
                        List<IllustratedModel> data = JSON.parseArray(array.toString(), IllustratedModel.class);
                        if (data != null && data.size() > 0) {
                            if (pageIndex == 1) {
                                // Same cache name as in getIllustratedGlxList, so the most recent
                                // page 1 from either method wins.
                                saveObject((Serializable) data, STRATEGY_LIST_DATA + "illustrated");
                            }
                        }
                        apiCallBack.onSuccess(data, statusCode);
                    } else {
                        apiCallBack.onSuccess(null, statusCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onSuccess(null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("getIllustratedGwdzList--->onFailure ", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + responseString.toString());
                List<IllustratedModel> data = (List<IllustratedModel>) readObject(STRATEGY_LIST_DATA + "illustrated");
                if (pageIndex == 1 && data != null && data.size() > 0) {
                    apiCallBack.onSuccess(data, statusCode);
                } else {
                    apiCallBack.onFailure(responseString, statusCode);
                }

                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Fetches the filter options for the Gwdz picker. No parameters are sent. The response's
     * "dataList" is a single object of option lists, not an array.
     */
    public static void getScreenGwdzList(final IApiCallBack apiCallBack) {
        getInstance().setTimeout(5000);
        getInstance().get(SCREEN_LIST_URL, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, final Header[] headers, final JSONObject response) {
                try {
                    Log.d("getScreenGwdzList--->onSuccess ", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + response.toString());
                    ScreenGwdzModel screenGwdzModel = new ScreenGwdzModel();
                    // Here dataList must be a JSON object. An array or a missing key throws
                    // JSONException, and the catch returns onSuccess(null).
                    JSONObject object = response.getJSONObject(DATA).getJSONObject(DATA_LIST);
                    if (object != null && object.length() > 0) {
                        screenGwdzModel = JSON.parseObject(object.toString(), ScreenGwdzModel.class);
                        // Puts the same fixed label at index 0 of each option list, which shifts
                        // every server option up one place, e.g. server option 0 ends up at index
                        // 1. Each getter must return a non-null, modifiable list for this to work.
                        screenGwdzModel.getAtkattribute().add(0, "不限定");
                        screenGwdzModel.getAbility().add(0, "不限定");
                        screenGwdzModel.getXskill().add(0, "不限定");
                        screenGwdzModel.getFskillname().add(0, "不限定");
                        screenGwdzModel.getRace().add(0, "不限定");
                        // Saved after the labels are inserted, so the cached copy already has them
                        // and the fallback path must not add them again.
                        saveObject(screenGwdzModel, SCREEN_LIST_DATA + "_gwdz");
                        apiCallBack.onSuccess(screenGwdzModel, statusCode);
                    } else {
                        apiCallBack.onSuccess(null, statusCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onSuccess(null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("getScreenGwdzList--->onFailure ", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + responseString.toString());
                // A single model, not a list, so the only check needed is whether the read
                // succeeded.
                ScreenGwdzModel data = (ScreenGwdzModel) readObject(SCREEN_LIST_DATA + "_gwdz");
                if (data != null) {
                    apiCallBack.onSuccess(data, statusCode);
                } else {
                    apiCallBack.onFailure(responseString, statusCode);
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Same endpoint and cache file as getIllustratedGwdzList, but with this variant's own filter
     * parameters. Page 1 overwrites "strategy_list_illustrated", and only page 1 may be answered
     * from it on failure.
     */
    public static void getIllustratedGlxList(int pageSize, final int pageIndex, String nature, String cost, String job, String rare, int atk, int hp, int rare_sort, final IApiCallBack apiCallBack) {
        RequestParams params = new RequestParams();
        params.put(PAGE_SIZE, pageSize);
        params.put(PAGE_INDEX, pageIndex);
        params.put("nature", nature);
        params.put("cost", cost);
        params.put("job", job);
        params.put("rare", rare);
        params.put("atk", atk);
        params.put("hp", hp);
        params.put("rare_sort", rare_sort);

        getInstance().setTimeout(5000);
        getInstance().get(ILLUSTRATED_LIST_URL, params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, final Header[] headers, final JSONObject response) {
                try {
                    Log.d("getIllustratedGlxList--->onSuccess ", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + response.toString());
                    JSONArray array = response.getJSONObject(DATA).getJSONArray(DATA_LIST);
                    if (array != null && array.length() > 0) {
                        List<IllustratedModel> data = JSON.parseArray(array.toString(), IllustratedModel.class);
                        if (data != null && data.size() > 0) {
                            if (pageIndex == 1) {
                                saveObject((Serializable) data, STRATEGY_LIST_DATA + "illustrated");
                            }
                        }
                        apiCallBack.onSuccess(data, statusCode);
                    } else {
                        apiCallBack.onSuccess(null, statusCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onSuccess(null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("getIllustratedGlxList--->onFailure ", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + responseString.toString());
                List<IllustratedModel> data = (List<IllustratedModel>) readObject(STRATEGY_LIST_DATA + "illustrated");
                if (pageIndex == 1 && data != null && data.size() > 0) {
                    apiCallBack.onSuccess(data, statusCode);
                } else {
                    apiCallBack.onFailure(responseString, statusCode);
                }

                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Same filter endpoint as getScreenGwdzList, parsed into ScreenGlxModel with four labeled
     * lists. The cache file is "screen_list" with no suffix, which keeps it apart from the
     * "screen_list_gwdz" copy.
     */
    public static void getScreenGlxList(final IApiCallBack apiCallBack) {
        getInstance().setTimeout(5000);
        getInstance().get(SCREEN_LIST_URL, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, final Header[] headers, final JSONObject response) {
                try {
                    Log.d("getScreenGlxList--->onSuccess ", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + response.toString());
                    ScreenGlxModel screenGlxModel = new ScreenGlxModel();
                    JSONObject object = response.getJSONObject(DATA).getJSONObject(DATA_LIST);
                    if (object != null && object.length() > 0) {
                        screenGlxModel = JSON.parseObject(object.toString(), ScreenGlxModel.class);
                        screenGlxModel.getNature().add(0, "不限定");
                        screenGlxModel.getCost().add(0, "不限定");
                        screenGlxModel.getJob().add(0, "不限定");
                        screenGlxModel.getRare().add(0, "不限定");
                        // Written after the index-0 labels are added, just as in the Gwdz variant,
                        // so the fallback returns lists that already carry them.
                        saveObject(screenGlxModel, SCREEN_LIST_DATA);
                        apiCallBack.onSuccess(screenGlxModel, statusCode);
                    } else {
                        apiCallBack.onSuccess(null, statusCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onSuccess(null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("getScreenGlxList--->onFailure ", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + responseString.toString());
                ScreenGlxModel data = (ScreenGlxModel) readObject(SCREEN_LIST_DATA);
                if (data != null) {
                    apiCallBack.onSuccess(data, statusCode);
                } else {
                    apiCallBack.onFailure(responseString, statusCode);
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Fetches the game list from DOWNLOAD_URL, whose type value was fixed when the class loaded.
     * There is no paging, so any non-empty result replaces the cached "game_list" file.
     */
    public static void getGameList(final IApiCallBack apiCallBack) {
        RequestParams params = new RequestParams();
        params.put("device_id", PreferencesUtil.getUUID());

        getInstance().setTimeout(5000);
        getInstance().get(DOWNLOAD_URL, params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, final Header[] headers, final JSONObject response) {
                try {
                    Log.d("getGameList---->onSuccess ", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + response.toString());
                    JSONArray array = response.getJSONObject(DATA).getJSONArray(DATA_LIST);
                    if (array != null && array.length() > 0) {
                        List<GameModel> data = JSON.parseArray(array.toString(), GameModel.class);
                        if (data != null && data.size() > 0) {
                            saveObject((Serializable) data, GAME_LIST_DATA);
                        }
                        apiCallBack.onSuccess(data, statusCode);
                    } else {
                        apiCallBack.onSuccess(null, statusCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onSuccess(null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("getGameList---->onFailure", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + responseString.toString());
                List<GameModel> data = (List<GameModel>) readObject(GAME_LIST_DATA);
                if (data != null && data.size() > 0) {
                    apiCallBack.onSuccess(data, statusCode);
                } else {
                    apiCallBack.onFailure(responseString, statusCode);
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Searches strategies by keyword across all types. Nothing is cached, so every failure reaches
     * onFailure, with no fallback.
     */
    public static void getSearchList(String key, int pageSize, final int pageIndex, final IApiCallBack apiCallBack) {
        RequestParams params = new RequestParams();

        params.put("device_id", PreferencesUtil.getUUID());
        params.put("type", "all");
        params.put("apk", "glx");
        params.put("key", key);
        params.put(PAGE_SIZE, pageSize);
        params.put(PAGE_INDEX, pageIndex);

        getInstance().setTimeout(5000);
        getInstance().get(SEARCH_URL, params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, final Header[] headers, final JSONObject response) {
                try {
                    Log.d("getSearchList---->onSuccess ", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + response.toString());
                    JSONArray array = response.getJSONObject(DATA).getJSONArray(DATA_LIST);
                    if (array != null && array.length() > 0) {
                        List<StrategyModel> data = JSON.parseArray(array.toString(), StrategyModel.class);
                        apiCallBack.onSuccess(data, statusCode);
                    } else {
                        apiCallBack.onSuccess(null, statusCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onSuccess(null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("getSearchList---->onFailure", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + responseString.toString());
                apiCallBack.onFailure(responseString, statusCode);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Searches the illustrated endpoint with only a key and paging. It does not save, so search
     * results never overwrite the "strategy_list_illustrated" copy used by the filtered lists.
     */
    public static void getSearchIllustratedList(String key, int pageSize, final int pageIndex, final IApiCallBack apiCallBack) {
        RequestParams params = new RequestParams();
        params.put("key", key);
        params.put(PAGE_SIZE, pageSize);
        params.put(PAGE_INDEX, pageIndex);

        getInstance().setTimeout(5000);
        getInstance().get(ILLUSTRATED_LIST_URL, params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, final Header[] headers, final JSONObject response) {
                try {
                    Log.d("getSearchIllustratedList---->onSuccess ", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + response.toString());
                    JSONArray array = response.getJSONObject(DATA).getJSONArray(DATA_LIST);
                    if (array != null && array.length() > 0) {
                        List<IllustratedModel> data = JSON.parseArray(array.toString(), IllustratedModel.class);
                        apiCallBack.onSuccess(data, statusCode);
                    } else {
                        apiCallBack.onSuccess(null, statusCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onSuccess(null, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("getSearchIllustratedList---->onFailure", " statusCode: " + statusCode + "  headers: " + headers.toString() + " response: " + responseString.toString());
                apiCallBack.onFailure(responseString, statusCode);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Java-serializes the object into an app-private file named by file, replacing earlier
     * content. The object graph must be Serializable, otherwise writeObject throws and the method
     * returns false. Every exception is caught, so callers learn of failure only from the return
     * value, and none of the callers in this class check it.
     */
    public static boolean saveObject(Serializable ser, String file) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        boolean isSuccess = false;
        try {
            fos = BaseApplication.getInstance().openFileOutput(file, android.content.Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            // Set only after writeObject and flush both succeed. Any earlier exception leaves it
            // false.
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The object stream is closed before the file stream it wraps. Exceptions from closing
            // are ignored, so they do not hide the result already computed.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }

    /**
     * Reads back an object written by saveObject. Returns null when the file is absent or reading
     * fails for any reason.
     */
    public static Serializable readObject(String file) {
        // The existence check lets a missing cache return null directly instead of going through
        // the exception path.
        if (!isExistDataCache(file))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Serializable data = null;
        try {
            fis = BaseApplication.getInstance().openFileInput(file);
            ois = new ObjectInputStream(fis);
            data = (Serializable) ois.readObject();

        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File cacheFile = BaseApplication.getInstance().getFileStreamPath(file);
                cacheFile.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * getFileStreamPath resolves the name in the same app-private directory that openFileOutput
     * and openFileInput use, so this checks the file saveObject would have written.
     */
    private static boolean isExistDataCache(String cachefile) {
        boolean exist = false;
        File data = BaseApplication.getInstance().getFileStreamPath(cachefile);
        if (data.exists())
            exist = true;
        return exist;
    }
}
