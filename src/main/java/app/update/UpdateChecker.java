/*
 * Checks for newer data packages for the selected city and downloads them. register runs init
 * once, which builds a short-timeout HTTP client and fetches the version list from the primary
 * host; a failure or a bad reply there clears the state and retries on the backup host.
 * requestStage records progress: 1 and 2 mean the primary request is pending or done, 4 and 5 the
 * same for the backup host, 3, 6 and 7 are failures, and 0 is reset. Later calls read it to choose
 * the host for downloads and for the exposed body. The first primary success also fetches a remote
 * config for AppPreferences. A download writes the zip to a dated cache folder, extracts it into
 * the city directory and calls back on the UI thread.
 */
package app.update;

import android.app.Activity;

import app.util.AppConfig;
import app.util.DateFormats;
import app.util.FileUtil;
import app.util.Logger;
import app.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import base.BaseFragment;
import app.city.CityItem;

/**
 * 数据文件检查更新
 * {app}/v202005/{city}/{cityver}.zip
 */
public class UpdateChecker {

    public interface ProgressListener {
        void onProgress(int percent);
    }

    public interface UpdateCallback {
        void onReady(CityItem city);
    }

    /**
     * Created by init and shared by every request; it is null until register or init runs, and
     * enqueueRequest needs it to be non-null.
     */
    private static OkHttpClient httpClient;

    /**
     * Cleared after the first successful primary version reply, so the config request goes out
     * once.
     */
    public static boolean firstRequest;

    private static int requestStage;
    /**
     * Raw text of the last version list; reset clears it, and getCurrentBody returns it only in
     * stages 2 and 5.
     */
    private static String versionBody;
    public static CityItem latestUpdate;
    /**
     * latestUpdate and needUpdate describe the current city's entry in the last parsed list; reset
     * clears both.
     */
    public static boolean needUpdate;

    static {
        firstRequest = true;
        versionBody = "";
    }

    /**
     * Saves the downloaded zip and extracts it into the city directory.
     */
    public static void downloadAndExtract(Response response, CityItem city, ProgressListener progressListener) throws Exception {
        // A non-2xx reply aborts before anything is written to disk.
        if (!response.isSuccessful()) throw new Exception();

        // write zip, callback
        final String zipDir = FileUtil.joinPath(FileUtil.getCacheDir(), DateFormats.formatDate(new Date()));
        FileUtil.ensureDirectory(zipDir);
        // The file name is the version plus .zip; for example, version 12 gives 12.zip.
        final String zipFile = FileUtil.joinPath(zipDir, city.version + ".zip");
        writeDownloadedFile(response, zipFile, progressListener);

        // unzip
        String cityDir = CityRepository.getCityDir(city.code);
        String versionDir = FileUtil.joinPath(cityDir, String.valueOf(city.version));
        // Clearing the version folder first matters because unzip skips files that already exist,
        // so stale files would otherwise remain.
        FileUtil.deleteDirectory(versionDir);
        FileUtil.ensureDirectory(versionDir);
        unzip(zipFile, cityDir);
    }

    public static String readResponseBody(Response response) throws Exception {
        String content = "";
        if (response.isSuccessful()) {
            // The body is trimmed, so a whitespace-only body counts as empty; a failed status and
            // an empty body both throw.
            content = response.body().string().trim();
        }
        if (StringUtil.isEmpty(content)) {
            throw new Exception();
        }
        return content;
    }

    // ---------- Step: config

    /**
     * {app}/v202005/{config file}
     */
    public static void startConfigRequest() {
        String configUrl = getConfigUrl();
        Callback callback = createConfigCallback();
        enqueueRequest(httpClient, configUrl, callback);
    }

    private static String getConfigUrl() {
        return FileUtil.joinPath(getAliyunBaseUrl(), "v202005", AppConfig.getConfigFileName());
    }

    private static Callback createConfigCallback() {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("Config onFailure");
                // do nothing
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Logger.log("Config onResponse");
                    final String resultBody = readResponseBody(response);
                    JSONArray jsonArray = new JSONArray(resultBody);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject config = jsonArray.getJSONObject(i);
                        // Only the first array element whose app field equals "tb" is saved.
                        // Missing keys or wrong types throw and are caught below before saveConfig
                        // runs, so the stored config is unchanged.
                        if ("tb".equals(config.getString("app"))) {
                            AppPreferences.saveConfig(
                                    config.getString("qq"),
                                    config.getInt("google"),
                                    config.getInt("tencent"),
                                    config.getInt("bytedance"));
                            break;
                        }
                    }
                } catch (Exception ex) {
                    Logger.log("Config onResponse Exception");
                    ex.printStackTrace();
                }
            }
        };
    }

    // ---------- Step: aliyun

    /**
     * requestStage = 1, then 2
     */
    private static void startAliyunRequest() {
        // Stage 1 marks the primary request as in flight until its callback moves it to 2 or
        // resets it.
        requestStage = 1;
        String aliyunVersionUrl = getAliyunVersionUrl();
        Callback callback = createAliyunCallback();
        enqueueRequest(httpClient, aliyunVersionUrl, callback);
    }

    private static Callback createAliyunCallback() {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("Aliyun onFailure");
                // On a network failure, the stage becomes 3, results are cleared and the backup
                // host is tried.
                reset(3);
                runAzureFallback();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Logger.log("Aliyun onResponse");
                    parseVersionList(response);
                    // Stage 2 is set only after parsing succeeds; a parse failure lands in stage 7
                    // and also falls back to the backup host.
                    requestStage = 2;
                    if (firstRequest) {
                        firstRequest = false;
                        startConfigRequest();
                    }
                } catch (Exception ex) {
                    Logger.log("Aliyun onResponse Exception");
                    ex.printStackTrace();
                    reset(7);
                    runAzureFallback();
                }
            }
        };
    }

    // ---------- Step: azure

    /**
     * requestStage = 4, then 5
     */
    private static void startAzureRequest() {
        requestStage = 4;
        String azureVersionUrl = getAzureVersionUrl();
        Callback callback = createAzureCallback();
        enqueueRequest(httpClient, azureVersionUrl, callback);
    }

    private static Callback createAzureCallback() {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("Azure onFailure");
                // A failure on the backup host ends the lookup at stage 6, with no further retry.
                reset(6);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Logger.log("Azure onResponse");
                    parseVersionList(response);
                    requestStage = 5;
                } catch (Exception ex) {
                    Logger.log("Azure onResponse Exception");
                    ex.printStackTrace();
                    // Stage 7 is shared with a primary parse failure, so it does not tell which
                    // host replied.
                    reset(7);
                }
            }
        };
    }

    // ---------- Step: download

    public static void startDownloadUpdate(
            BaseFragment fragment,
            CityItem latestCity,
            String cityName,
            UpdateCallback updateCallback) {
        fragment.showStatus(cityName);
        // The zip host follows requestStage through getZipUrl, so a download started after a
        // backup success pulls from the backup host.
        String zipUrl = getZipUrl(latestCity.code, latestCity.version);
        Callback callback = createDownloadCallback(fragment, latestCity, cityName, updateCallback);
        enqueueRequest(httpClient, zipUrl, callback);
    }

    /**
     * Requests are asynchronous: enqueue returns at once, and the callback runs later on an OkHttp
     * worker thread.
     */
    public static void enqueueRequest(OkHttpClient httpClient, String url, Callback callback) {
        httpClient.newCall(
                        new Request.Builder()
                                .url(url)
                                .build())
                .enqueue(callback);
    }

    private static void writeDownloadedFile(Response response,
                                            String targetFile,
                                            ProgressListener progressListener) throws IOException {
        FileOutputStream out = new FileOutputStream(targetFile);
        InputStream inputStream = response.body().byteStream();
        // contentLength is the declared body size; progress is written bytes times 100 divided by
        // it, so 2,048 of 8,192 bytes gives 25.
        long maxLength = response.body().contentLength();
        byte[] buffer = new byte[4096];
        long written = 0;
        int percent = 0;
        int lastPercent = 0;
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            written += count;
            percent = (int) (written * 100 / maxLength);
            // Listeners hear only increases, at most once per whole percent rather than once per 4
            // KB chunk.
            if (percent > lastPercent) {
                progressListener.onProgress(percent);
                lastPercent = percent;
            }
        }
        out.flush();
        out.close();
    }

    private static Callback createDownloadCallback(BaseFragment fragment, CityItem latestCity, String cityName, UpdateCallback updateCallback) {
        return new Callback() {

            private void showProgress(BaseFragment fragment, String cityName, int percent) {
                fragment.setProgressText(StringUtil.format("%s  %s", cityName, percent + "%"));
            }

            private void finishUpdate(BaseFragment fragment, UpdateCallback updateCallback, CityItem latestCity) {
                fragment.hideProgress();
                updateCallback.onReady(latestCity);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                fragment.hideProgress();
                fragment.showError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    downloadAndExtract(
                            response,
                            latestCity,
                            percent -> showProgress(fragment, cityName, percent)
                    );
                    // Extraction runs on the callback thread; only the completion step is posted
                    // to the UI thread, where hideProgress and onReady run.
                    fragment.getActivity().runOnUiThread(() -> finishUpdate(fragment, updateCallback, latestCity));
                } catch (Exception ex) {
                    // Any failure, whether a bad status, a write error or an unzip error, hides
                    // the progress and reports the exception.
                    fragment.hideProgress();
                    fragment.showError(ex);
                }
            }
        };
    }

    /**
     * Extracts the zip file at zipPath into targetDir. Files and directories that already
     * exist are left untouched.
     */
    private static void unzip(String zipPath, String targetDir) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so the check below compares real
        // locations.
        String targetPath = new File(targetDir).getCanonicalPath();
        FileInputStream fis = new FileInputStream(zipPath);
        ZipInputStream zis = new ZipInputStream(fis);
        ZipEntry zipEntry;
        while ((zipEntry = zis.getNextEntry()) != null) {
            File file = new File(targetDir, zipEntry.getName());
            // Requiring the separator after the target path also rejects sibling folders that
            // share its prefix: with target /data/sh, an entry "../sh2/a" resolves to /data/sh2/a
            // and is skipped.
            if (!file.getCanonicalPath().startsWith(targetPath + File.separator)) {
                // skip entries that would land outside the target directory
                continue;
            }
            if (!file.exists()) {
                // A file entry needs its parent folder to exist already, from an earlier directory
                // entry or beforehand, or FileOutputStream throws.
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, 4 * 1024);
                    byte[] buffer = new byte[4 * 1024];
                    int count;
                    // zis.read returns -1 at the end of the current entry, not at the end of the
                    // whole archive.
                    while ((count = zis.read(buffer, 0, 4 * 1024)) != -1) {
                        bos.write(buffer, 0, count);
                    }
                    bos.flush();
                    bos.close();
                }
            }
        }
        zis.close();
        fis.close();
    }

    private static String getZipUrl(String cityCode, int cityVersion) {
        // Stage 5 picks the backup host; every other stage, including the failure stages, uses the
        // primary host.
        String versionBaseUrl = requestStage == 2 ?
                getAliyunBaseUrl() :
                (requestStage == 5 ? getAzureBaseUrl() : getAliyunBaseUrl());
        return buildZipUrl(versionBaseUrl, cityCode, cityVersion);
    }

    public static String buildZipUrl(String versionBaseUrl, String cityCode, int cityVersion) {
        // For example, city code "sh" with version 3 gives base/v202005/sh/3.zip.
        return FileUtil.joinPath(versionBaseUrl, "v202005", cityCode, cityVersion + ".zip");
    }

    // ---------- Helpers

    static void runAzureFallback() {
        startAzureRequest();
    }

    /** Setting metroman.backupUrl (system property), today's host by default. */
    private static String getAzureBaseUrl() {
        return System.getProperty("metroman.backupUrl", "https://files-backup.example/app/android");
    }

    /** Setting metroman.primaryUrl (system property), today's host by default. */
    private static String getAliyunBaseUrl() {
        return System.getProperty("metroman.primaryUrl", "https://files-primary.example/app/android");
    }

    public static String getCurrentBaseUrl() {
        // Unlike getZipUrl, any stage other than 2 or 5 gives an empty string.
        return requestStage == 2 ? getAliyunBaseUrl() :
                (requestStage == 5 ? getAzureBaseUrl() : "");
    }

    public static String getCurrentBody() {
        return requestStage == 2 || requestStage == 5 ? versionBody : "";
    }

    public static String getAliyunVersionUrl() {
        return FileUtil.joinPath(getAliyunBaseUrl(), "v202005", "version.txt");
    }

    public static String getAzureVersionUrl() {
        return FileUtil.joinPath(getAzureBaseUrl(), "v202005", "version.txt");
    }

    private static void parseVersionList(Response response) throws Exception {
        String content = readResponseBody(response);
        versionBody = content;

        String[] lines = StringUtil.splitLines(content);
        // Lists of 10 lines or fewer, blank lines included, are kept in versionBody but not
        // searched, so latestUpdate and needUpdate stay as reset left them.
        if (lines.length > 10) {
            for (String line : lines) {
                if (StringUtil.isEmpty(line)) {
                    continue;
                }
                // Each non-empty line is parsed into a CityItem, and the first one whose code
                // equals the current city wins.
                final CityItem city = new CityItem(line);
                // AppPreferences.city must already be loaded; otherwise this throws, and the
                // calling callback resets to stage 7.
                if (AppPreferences.city.equals(city.code)) {
                    latestUpdate = city;
                    city.name = CityRepository.findCityName(city.code);
                    needUpdate = city.isNewer();
                    Logger.log("NeedUpdate:" + needUpdate);
                    break;
                }
            }
        }
    }

    /**
     * Runs the update lookup for a screen that needs it, once per process.
     */
    public static void register(Activity host) {
        // A non-null client means init already ran, so later calls do nothing.
        if (httpClient == null) {
            init();
        }
    }

    public static void init() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        // Resetting to stage 0 before the request clears results from any earlier lookup.
        reset(0);
        startAliyunRequest();
    }

    private static void reset(int stage) {
        // Clears the version text and the current-city result along with setting the stage, so a
        // failed lookup leaves no stale update flagged.
        requestStage = stage;
        versionBody = "";
        latestUpdate = null;
        needUpdate = false;
    }
}
