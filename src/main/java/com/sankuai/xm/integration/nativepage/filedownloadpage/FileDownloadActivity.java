/*
 * Shows one file received in a chat, and either downloads it through IMClient, renders it in-app
 * when it is plain text or a long text message, or hands it to another app with a VIEW intent.
 * onResume picks the layout from whether filePath exists and wires the open button, which starts,
 * cancels or restarts a download, or opens the file. FileDownloadManager reports progress, success
 * and failure through the listener methods, and success for this activity's url leads to loadFile
 * for text files. Encrypted files are decrypted on a thread-pool worker that posts to the
 * main-thread handler; the decrypted copy's path is kept in decryptedPath and deleted in
 * onDestroy.
 */
package com.sankuai.xm.integration.nativepage.filedownloadpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.IntentUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.DxFileProvider;
import com.sankuai.xm.imui.common.log.IMUILog;
import com.sankuai.xm.imui.common.processors.TextProcessor;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.common.view.titlebar.DefaultTitleBarAdapter;
import com.sankuai.xm.imui.download.FileDownloadListener;
import com.sankuai.xm.imui.download.FileDownloadManager;
import com.sankuai.xm.imui.theme.Theme;
import com.sankuai.xm.imui.theme.ThemeUtils;
import com.sankuai.xm.integration.crypto.CryptoProxy;
import com.sankuai.xm.integration.nativepage.R;
import com.sankuai.xm.integration.nativepage.util.CharsetDetector;

import java.io.File;
import java.io.IOException;

public class FileDownloadActivity extends com.sankuai.xm.imui.base.BaseActivity implements FileDownloadListener {

    private DefaultTitleBarAdapter titleBar;

    private RelativeLayout downloadLayout;
    private RelativeLayout textLayout;
    private LinkTextView textView;
    private WebView webView;

    private ProgressBar downloadProgress;
    private ProgressBar decryptProgress;
    private TextView nameView;
    private Button openButton;

    private String fileName;
    private String filePath;
    private String url;
    private String token;
    /**
     * Path of the latest decrypted copy that was shown or opened; onDestroy deletes it so the
     * decrypted file does not outlive the screen.
     */
    private String decryptedPath;

    private long fileSize;

    /**
     * paused and downloading together drive the open button's toggle, and onFailure with state 9
     * resets both to false.
     */
    private boolean paused;
    private boolean downloading;
    private boolean isLongText;
    /**
     * Set in onDestroy; tells the handler to discard late messages and delete any decrypted file
     * they carry.
     */
    private boolean destroyed;

    private CryptoProxy cryptoProxy = CryptoProxy.getInstance();

    /**
     * Main-thread handler for results from decryption workers and from loadFile: what 1 displays
     * text, 2 opens the file externally, 11 reports a decryption failure. obj, when it is a
     * String, is a decrypted path to use instead of filePath.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A worker can post after onDestroy has cleared the queue, so a late message only
            // deletes the decrypted file it points to.
            if (destroyed) {
                if (msg.obj instanceof String) {
                    FileUtils.deleteFile((String) msg.obj);
                }
                return;
            }
            switch (msg.what) {
                case 1: { //Text
                    decryptProgress.setVisibility(View.GONE);
                    String imgPath = filePath;
                    if (msg.obj instanceof String) {
                        imgPath = (String) msg.obj;
                        decryptedPath = imgPath; //cache for delete
                    }
                    long fileSize = FileUtils.getFileSize(imgPath);
                    // Files above 30720 bytes go to the WebView; for example, a 40,000-byte file
                    // is shown with showTextContent, while a 10,000-byte file is read whole into
                    // the TextView with link processing.
                    if (fileSize > 30 * 1024) {//30k，文本展示器加载上限
                        showTextContent(imgPath);
                    } else {
                        try {
                            textView.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            textView.setText(TextProcessor.getInstance().process(FileUtils.readFileContent(imgPath)));
                            downloadProgress.setVisibility(View.GONE);
                        } catch (Exception e) {
                            com.sankuai.xm.monitor.report.MonitorReporter.reportException("imui", "FileDownloadActivity::handleMessage", e);
                            IMUILog.error(e, "FileDownloadActivity::handleMessage path = %s", imgPath);
                            textView.setText(R.string.xm_sdk_file_download_load_fail);
                        }
                    }
                }
                break;

                case 2: { //Open file
                    decryptProgress.setVisibility(View.GONE);
                    // The MIME type is guessed from the display name, not the stored path, and an
                    // empty result stops here with a toast.
                    String mimeType = FileUtils.getMimeType(fileName);
                    if (TextUtils.isEmpty(mimeType)) {
                        ToastUtils.show(FileDownloadActivity.this, R.string.xm_sdk_file_download_unknown_file_type);
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    String imgPath = filePath;
                    if (msg.obj instanceof String) {
                        imgPath = (String) msg.obj;
                        decryptedPath = imgPath; //cache for delete
                    }
                    // The intent data is set through FileUtils with the DxFileProvider authority,
                    // and canResolveActivity checks that some app can handle it before it is
                    // started.
                    FileUtils.setIntentDataAndType(getBaseContext(), intent, mimeType, imgPath, DxFileProvider.getAuthority(getApplication()), false);
                    if (IntentUtils.canResolveActivity(getBaseContext(), intent)) {
                        IntentUtils.startActivity(FileDownloadActivity.this, intent);
                    } else {
                        ToastUtils.show(FileDownloadActivity.this, R.string.xm_sdk_file_download_no_app_reply);
                    }
                }
                break;

                case 11: //decrypt failed
                    decryptProgress.setVisibility(View.GONE);
                    ToastUtils.show(FileDownloadActivity.this, R.string.xm_sdk_file_decrypt_fail);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_sdk_file_download_activity);
        ViewGroup fragmentToolbar = (ViewGroup) findViewById(R.id.fragment_toolbar);
        titleBar = new DefaultTitleBarAdapter();
        titleBar.onAttach(this);
        titleBar.createView(this, fragmentToolbar);
        titleBar.setTitle(R.string.xm_sdk_file_download_download_file);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        downloadLayout = (RelativeLayout) findViewById(R.id.rl_file_download);
        textLayout = (RelativeLayout) findViewById(R.id.rl_file_download_show_text);
        textView = (LinkTextView) findViewById(R.id.uisdk_file_download_show_text_with_textview);
        webView = (WebView) findViewById(R.id.uisdk_file_download_show_text_with_webview);
        downloadProgress = (ProgressBar) findViewById(R.id.progress_bar_download_file_top);
        decryptProgress = (ProgressBar) findViewById(R.id.progress_bar_decrypt);
        nameView = (TextView) findViewById(R.id.tv_file_download_name);
        openButton = (Button) findViewById(R.id.btn_file_download_open);

        // Registered under a fixed key, and removed with the same key in onDestroy.
        FileDownloadManager.getInstance().addListener("FileDownloadActivity", this);

        Intent intent = getIntent();
        // Extras are read once here: name drives MIME detection and the label, filePath is the
        // local target, size feeds the progress text, url identifies the download in listener
        // callbacks, and token is passed to downloadFile.
        fileName = intent.getStringExtra("name");
        filePath = intent.getStringExtra("filePath");
        fileSize = intent.getLongExtra("size", 0);
        url = intent.getStringExtra("url");
        token = intent.getStringExtra("token");
        isLongText = intent.getBooleanExtra("isLongText", false);

        nameView.setText(fileName);

        initTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        downloadProgress.setVisibility(View.GONE);
        // With no filePath extra nothing is shown or wired, and the open button gets no listener.
        if (filePath != null) {
            if (!FileUtils.isExists(filePath)) {
                // When filePath is missing, the download file for url is also checked, and only
                // when that is absent too is the download layout shown with the formatted size on
                // the button.
                File f = IMClient.getInstance().getDownloadFile(8, url);
                if (!f.exists()) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    textLayout.setVisibility(View.GONE);
                    String fileSizeStr = FileUtils.formatFileSize(fileSize);
                    openButton.setText(getString(R.string.xm_sdk_file_download_progress, fileSizeStr));
                }
            } else {
                // An existing file that is plain text by its name, or is flagged as long text, is
                // displayed in-app; any other file offers opening with another app.
                if ("text/plain".equalsIgnoreCase(FileUtils.getMimeType(fileName)) || isLongText) {
                    downloadLayout.setVisibility(View.GONE);
                    textLayout.setVisibility(View.VISIBLE);
                    loadFile();
                } else {
                    downloadLayout.setVisibility(View.VISIBLE);
                    textLayout.setVisibility(View.GONE);
                    openButton.setText(R.string.xm_sdk_file_download_open_by_other);
                    titleBar.setTitle(R.string.xm_sdk_file_download_download_file);
                }
            }

            // The listener is attached again on every resume and checks the file on each click, so
            // a file that finished downloading in the meantime is opened instead of downloaded
            // again.
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FileUtils.isExists(filePath)) {
                        // Once a download has started, downloading stays true until a cancel is
                        // reported, so clicks until then flip paused. A click that sets paused
                        // cancels, and the next one downloads again.
                        if (downloading) {
                            paused = !paused;
                        }
                        if (paused) {
                            IMClient.getInstance().cancelDownload(url);
                        } else {
                            // A content-scheme path is swapped for the local download file of url
                            // before downloading, and filePath keeps that new value for later
                            // existence checks.
                            if (filePath.startsWith("content")) {
                                filePath = IMClient.getInstance().getDownloadFile(8, url).getAbsolutePath();
                            }
                            IMClient.getInstance().downloadFile(url, filePath, 3, false, token);
                            // Resets the button to 0 out of the total; onProgress replaces the
                            // text as percentages arrive.
                            openButton.setText(String.format("%s/%s", 0, FileUtils.formatFileSize(fileSize)));
                            downloading = true;
                        }
                    } else {//文件已经下载，支持多次打开
                        // Encrypted files are decrypted off the main thread, and the result comes
                        // back as what 2 carrying the decrypted path, or as what 11 when decrypt
                        // returns nonzero.
                        if (cryptoProxy.isEncrypted(filePath)) {
                            decryptProgress.setVisibility(View.VISIBLE);
                            com.sankuai.xm.threadpool.scheduler.ThreadScheduler.getInstance().execute(24, 1, new Runnable() {
                                public void run() {
                                    String targetPath = cryptoProxy.getDecryptPath(filePath);
                                    int decryptResult = cryptoProxy.decrypt(filePath, targetPath, 1);
                                    if (decryptResult != 0) {
                                        handler.sendEmptyMessage(11);
                                    } else {
                                        Message message = new Message();
                                        message.what = 2;
                                        message.obj = targetPath;
                                        handler.sendMessage(message);
                                    }
                                }
                            });
                        } else {
                            decryptProgress.setVisibility(View.GONE);
                            // No obj is attached, so the handler opens filePath itself.
                            handler.sendEmptyMessage(2);
                        }
                    }
                }
            });
        }
    }

    //一次性展示大文件支持
    private void showTextContent(String imgPath) {
        // The progress bar stays visible until ProgressChromeClient sees 100 percent.
        downloadProgress.setVisibility(View.VISIBLE);//长文本显示器load时显示进度条
        textView.setVisibility(View.GONE);//隐藏TextView
        webView.setVisibility(View.VISIBLE);//显示长文本显示器
        webView.setHorizontalScrollBarEnabled(false);//关闭水平滑动条
        webView.setWebChromeClient(new ProgressChromeClient());
        // The encoding is set before the page is loaded so the file's bytes are decoded with the
        // detected charset.
        webView.getSettings().setDefaultTextEncodingName(detectEncoding(imgPath));
        // With no file at the path the WebView stays empty and the progress bar stays shown.
        if (!FileUtils.isExists(imgPath)) {
            return;
        }
        webView.loadUrl(FileUtils.getUri(imgPath).toString());
    }

    private String detectEncoding(String filePath) {
        // gb2312 is kept only when opening or reading the stream throws; CharsetDetector itself
        // falls back to GBK for streams without a recognised byte order mark.
        String encode = "gb2312";
        try {
            encode = CharsetDetector.detect(FileUtils.openInputStream(filePath));
        } catch (IOException ex) {
            com.sankuai.xm.monitor.report.MonitorReporter.reportException("imui", "FileDownloadActivity::getFileDetector", ex);
            IMUILog.error(ex);
        }
        return encode;
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden, values from 1 to 99 update it, and 0 is ignored.
            if (newProgress == 100) {
                downloadProgress.setVisibility(View.GONE);
            } else if (newProgress > 0) {
                downloadProgress.setProgress(newProgress);
            }
        }
    }

    private void loadFile() {
        // Only a regular file at filePath is loaded; otherwise the progress bar is hidden and
        // nothing is posted.
        if (FileUtils.isFile(filePath)) { //文件已下载
            downloadProgress.setVisibility(View.VISIBLE);
            if (!isLongText) {
                titleBar.setTitle(fileName);
            } else {
                titleBar.setTitle(R.string.xm_sdk_file_download_text_reader);
            }
            // One Message is built here and is either posted directly as what 1 with no obj, or
            // filled in by the worker. The worker sets obj to the decrypt target path even on
            // failure, so a message arriving after onDestroy still deletes it, and changes what to
            // 11 if decrypt returns nonzero.
            Message msg = new Message();
            msg.what = 1;//文本文件
            if (cryptoProxy.isEncrypted(filePath)) {//加密文件需先解密
                decryptProgress.setVisibility(View.VISIBLE);
                com.sankuai.xm.threadpool.scheduler.ThreadScheduler.getInstance().execute(24, 1, new Runnable() {

                    public void run() {
                        String targetPath = cryptoProxy.getDecryptPath(filePath);
                        msg.obj = targetPath;
                        int decryptResult = cryptoProxy.decrypt(filePath, targetPath, 1);
                        if (decryptResult != 0) {
                            msg.what = 11;
                        }
                        handler.sendMessage(msg);
                    }
                });
            } else {
                decryptProgress.setVisibility(View.GONE);
                handler.sendMessage(msg);
            }
        } else {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Order matters: unregistering stops download callbacks, clearing the queue drops pending
        // messages, and destroyed catches any message a worker posts afterwards.
        FileDownloadManager.getInstance().removeListener("FileDownloadActivity");
        handler.removeCallbacksAndMessages(null);
        destroyed = true;
        //删除解密文件清理工作
        if (decryptedPath != null) {
            // Only the most recent decrypted path is held, because each text or open message
            // overwrites decryptedPath.
            FileUtils.deleteFile(decryptedPath);
            decryptedPath = null;
        }
    }

    @Override
    public void onProgress(final String name, final int percent) {
        // Progress callbacks are moved to the UI thread, and they are ignored for other urls and
        // at 0 percent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (url.equalsIgnoreCase(name) && percent > 0) {
                    String leftStr = FileUtils.formatFileSize(fileSize);
                    // Downloaded bytes are estimated from the percentage in long arithmetic;
                    // fileSize 2,000,000 at 25 percent shows 500,000 formatted, over the formatted
                    // total.
                    String absStr = FileUtils.formatFileSize(fileSize * percent / 100);
                    openButton.setText(String.format("%s/%s", absStr, leftStr));
                }
            }
        });
    }

    @Override
    public void onSuccess(final String name, final String savePath) {
        // Success without a name, or for another url, belongs to a different download and is
        // skipped.
        if (name == null || !name.equalsIgnoreCase(url)) {
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if ("text/plain".equalsIgnoreCase(FileUtils.getMimeType(fileName)) || isLongText) {
                    downloadLayout.setVisibility(View.GONE);
                    textLayout.setVisibility(View.VISIBLE);
                    try {
                        downloadLayout.setVisibility(View.GONE);
                        textLayout.setVisibility(View.VISIBLE);
                        // loadFile reads filePath, which is the path handed to downloadFile;
                        // savePath is used only in the error log.
                        loadFile();
                    } catch (Exception e) {
                        com.sankuai.xm.monitor.report.MonitorReporter.reportException("imui", "FileDownloadActivity::onSuccess", e);
                        IMUILog.error(e, "FileDownloadActivity::onSuccess url = %s, filePath = %s", name, savePath);
                        textView.setText(R.string.xm_sdk_file_download_load_fail);
                        titleBar.setTitle(R.string.xm_sdk_file_download_download_file);
                    }
                } else {
                    // For other file types only the button text and the title change, and the
                    // layout stays as it is.
                    openButton.setText(R.string.xm_sdk_file_download_open_by_other);
                    titleBar.setTitle(R.string.xm_sdk_file_download_download_file);
                }
            }
        };
        com.sankuai.xm.threadpool.scheduler.ThreadScheduler.getInstance().runOnUiThread(runnable);
    }

    @Override
    public void onFailure(final String name, final int fileState, String message) {
        // Moved to the UI thread because it touches views and the toggle fields that the click
        // handler reads.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // State 9 clears paused and downloading and shows the retry text. Any other state
                // only shows a failure toast.
                if (fileState == 9) {
                    paused = false;
                    downloading = false;
                    openButton.setText(R.string.xm_sdk_file_download_retry_after_cancel);
                    ToastUtils.show(FileDownloadActivity.this, R.string.xm_sdk_file_download_current_cancel);
                } else {
                    ToastUtils.show(FileDownloadActivity.this, R.string.xm_sdk_file_download_download_fail);
                }
            }
        };
        com.sankuai.xm.threadpool.scheduler.ThreadScheduler.getInstance().runOnUiThread(runnable);
    }

    @Override
    public void applyTheme(Theme theme) {
        titleBar.onThemeChanged(theme);
        ThemeUtils.applyActivityStyle(theme.getActivityStyle(), this);
        ThemeUtils.applyBackground(theme.getRootBackgroundColor(), theme.getRootBackgroundResource(), getRootLayout());
        ThemeUtils.applyBackground(theme.getContentBackgroundColor(), theme.getContentBackgroundResource(), findViewById(R.id.file_download_content_area));
        ThemeUtils.applyBackground(theme.getContentBackgroundColor(), theme.getContentBackgroundResource(), findViewById(R.id.rl_file_download_show_text));
        ThemeUtils.applyBackground(theme.getContentBackgroundColor(), theme.getContentBackgroundResource(), findViewById(R.id.uisdk_file_download_show_text_with_webview));
    }
}
