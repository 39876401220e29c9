/*
 * Shows an image message as a sized thumbnail with an optional send progress bar. bind turns the
 * message into a Summary whose title is the local thumbnail file name, subtitle the image source,
 * count the view width and rank the view height. It then loads the cached thumbnail file if it
 * exists, or else fetches the source through Picasso into a Target. That Target saves the bitmap
 * as a JPEG on a worker thread, records the file name in the chat database and posts the result to
 * a Handler that shows it on the UI thread. A ProgressTracker listener registered per message id
 * drives the progress bar, and init must run before bind.
 */
package app.chat.holder.basic;

import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.chat.db.ChatDatabase;
import app.chat.room2.ProgressTracker;
import app.chat.adapter.ChatAdapter;
import app.util.CookieUtils;
import app.util.DimenUtils;
import app.util.ImageUtil;
import app.chat.item.ChatItemListener;
import app.chat.item.stub.ChatBaseHolder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.Summary;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Template image message view holder
 */
public class ImageViewHolder extends ChatBaseHolder implements View.OnClickListener, View.OnLongClickListener {
    ChatItemListener parentAdapter;
    private ImageView imageView;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private ImageButton cancelButton;
    /**
     * Id of the message this holder currently shows; bind compares against it to tell a new
     * message from a refresh of the same one, and it keys the ProgressTracker listener and the
     * database update.
     */
    private String chatId;
    private ChatAdapter.ChatEventListener listener;
    /**
     * Source of the image being shown, copied from the summary subtitle; saveThumbnail hashes it
     * to name the saved file.
     */
    private String filePath;
    
    public ImageViewHolder(ChatItemListener parentAdapter, ChatAdapter.ChatEventListener listener) {
        this.parentAdapter = parentAdapter;
        this.listener = listener;
    }
    
    /**
     * Registered with ProgressTracker under chatId. Progress below 100 moves the bar, while the
     * completion callback hides the whole progress layout instead.
     */
    private ProgressTracker.ProgressListener downloadListener = new ProgressTracker.ProgressListener() {
        @Override
        public void onProgress(int progress) {
            if (progressBar != null && progress < 100) {
                progressBar.setProgress(progress);
            }
        }
        
        @Override
        public void onComplete() {
            progressLayout.setVisibility(View.GONE);
        }
    };
    
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the holder. The save thread posts here with what 0 and the saved thumbnail path, or what 1
     * and the loaded bitmap when saving fails, so the ImageView is only touched from that looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String thumbPath = (String) msg.obj;
                // Loads the just-saved file back through Picasso, scaled to fit inside 500 by 500
                // pixels while keeping its aspect ratio.
                RequestCreator creator = Picasso.with(imageView.getContext()).load(String.format("file:///%s", thumbPath));
                creator.resize(500, 500);
                creator.centerInside();
                creator.placeholder(DrawableRes2.icon_thumbnail_default_photo);
                creator.into(imageView);
            } else if (msg.what == 1) {
                imageView.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };
    
    /**
     * Kept in a field because Picasso holds Target instances by weak reference; a target passed
     * inline could be collected before the load completes.
     */
    private Target picassoTarget = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadFrom) {
            // Compressing and writing the file run on a new thread so the Picasso callback, which
            // arrives on the main thread, is not blocked by file I/O.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (bitmap == null) {
                        return;
                    }
                    
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    
                    // 원본과 같은 크기로 복사한 비트맵을 썸네일 파일로 저장한다.
                    final Bitmap processedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                    final String url = saveThumbnail(processedBitmap);
                    
                    Message msg = handler.obtainMessage();
                    // A saved path sends what 0 so the file is loaded; a failed save sends what 1
                    // with the original bitmap so the image still appears.
                    msg.what = url != null ? 0 : 1;
                    msg.obj = url != null ? url : bitmap;
                    
                    // The copy can be the same object as the loaded bitmap, so it is recycled only
                    // when distinct, because the original may still be posted in msg.
                    if (bitmap != processedBitmap) {
                        processedBitmap.recycle();
                    }
                    
                    handler.sendMessage(msg);
                }
            }).start();
        }
        
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }
        
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };
    
    /**
     * 채팅 메시지 데이터로부터 summary 정보를 추출한다.
     */
    private Summary buildImageInfo(Chat chat) {
        // 240 dp converted to pixels is both the fallback size and the display width every image
        // is scaled to.
        int minimumSize = DimenUtils.dpToPx(240);
        
        Summary imageInfo = new Summary();
        
        Integer width = minimumSize, height = minimumSize;
        String thumb = null;
        
        try {
            // Without etc the size comes from the message's own fields; with etc, a missing width
            // or height key falls back to the minimum.
            if (TextUtils.isEmpty(chat.etc)) {
                width = chat.width;
                height = chat.height;
            } else {
                JSONObject etc = new JSONObject(chat.etc);
                
                if (etc.has("thumb")) {
                    thumb = etc.getString("thumb");
                }
                
                width = etc.has("width") ? etc.getInt("width") : minimumSize;
                height = etc.has("height") ? etc.getInt("height") : minimumSize;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // A zero side would break the ratio below, so if either side is zero the view becomes
            // a minimum-sized square.
            if (width == 0 || height == 0) {
                width = height = minimumSize;
            }
        }
        
        // adjust view width & height
        int tmpWidth = width;
        // Scales to the minimum width while keeping the aspect ratio in integer math: with a
        // minimum of 480 px, a 1000 by 500 image gives a height of 480 * 500 / 1000 = 240 px. When
        // the width already equals the minimum, the height is kept as read.
        if (width.intValue() != minimumSize) {
            tmpWidth = minimumSize;
            height = minimumSize * height / width;
            width = tmpWidth;
        }
        
        if (TextUtils.isEmpty(thumb)) {
            thumb = chat.content;
            String path = (TextUtils.isEmpty(chat.filePath)) ? chat.content : chat.filePath;
            path = path.replace("/", "_").replace(":", "");
            imageInfo.setTitle(path); // path is filename.
        } else {
            // With an etc thumb, the cached file name is a hash of the thumb URL.
            imageInfo.setTitle(ImageUtil.getHashedName(thumb));
        }
        
        imageInfo.setSubtitle(thumb);
        imageInfo.setCount(tmpWidth);
        imageInfo.setRank(height);
        
        return imageInfo;
    }
    
    /**
     * Synchronized so two worker threads of this holder do not write the file at once. The name
     * hashes filePath, an existing file is deleted and recreated, the bitmap is written as an
     * 80-quality JPEG, and the name is stored for chatId. Any exception yields null, which makes
     * the handler show the bitmap directly.
     */
    private synchronized String saveThumbnail(Bitmap bitmap) {
        String ThumbPath = ImageUtil.getThumbPath("");
        String fileName = ImageUtil.getHashedName(filePath);
        
        String url = ThumbPath + fileName;
        
        File thumbFile = new File(url);
        
        try {
            if (!thumbFile.exists()) {
                thumbFile.createNewFile();
            } else {
                thumbFile.delete();
                thumbFile.createNewFile();
            }
            
            try (FileOutputStream fileOutputStream = new FileOutputStream(thumbFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                fileOutputStream.flush();
            }
            
            ChatDatabase.getInstance(ChatConfig.getContext()).updateChatFilePath(chatId, fileName);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    public void bind(Chat item, boolean slided, int position) {
        // When the holder moves to a different message, the old message's progress listener is
        // removed and the bar starts from the new message's recorded progress.
        if (!TextUtils.isEmpty(chatId) && !chatId.equals(item.uuid)) {
            ProgressTracker.getInstance().removeListener(chatId);
            Integer progress = ProgressTracker.getInstance().getProgress(item.uuid);
            progressBar.setProgress(progress);
        }
        
        parentAdapter.bind(item, slided, position);
        cancelButton.setTag(item);
        imageView.setTag(item);
        
        Summary imageInfo = buildImageInfo(item);
        
        // Loading and listener registration run only on the first bind or a change of message, so
        // rebinding the same message does not restart the load or reset the image.
        if (TextUtils.isEmpty(chatId) || !chatId.equals(item.uuid)) {
            chatId = item.uuid;
            ProgressTracker.getInstance().addListener(chatId, downloadListener);
            imageView.setImageResource(DrawableRes2.icon_thumbnail_default_photo);
            
            // Only positive sizes are applied to the layout params; otherwise the view keeps its
            // current size.
            if (imageInfo.getCount() > 0 && imageInfo.getRank() > 0) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = imageInfo.getCount();
                params.height = imageInfo.getRank();
                imageView.setLayoutParams(params);
            }
            
            filePath = imageInfo.getSubtitle();
            
            // A cached thumbnail file under the summary title is loaded directly; otherwise the
            // source is fetched into picassoTarget, which saves it for later binds.
            String url = ImageUtil.getThumbPath(imageInfo.getTitle());
            File thumbnail = new File(url);
            
            if (thumbnail.exists()) {
                RequestCreator creator = Picasso.with(imageView.getContext()).load(String.format("file:///%s", url));
                creator.placeholder(DrawableRes2.icon_thumbnail_default_photo);
                creator.into(imageView);
            } else {
                // A source that is not already a URL is turned into one by
                // ChatConfig.buildExTransUrl before loading.
                String thumb = CookieUtils.isUrl(imageInfo.getSubtitle()) ? imageInfo.getSubtitle() : ChatConfig.buildExTransUrl(imageInfo.getSubtitle());
                RequestCreator creator = Picasso.with(imageView.getContext()).load(thumb);
                creator.placeholder(DrawableRes2.icon_thumbnail_default_photo);
                creator.into(picassoTarget);
            }
        }
        
        // Check progress bar
        if (item.writer.equals(ChatConfig.getIdentifier()) && Chat.SEND_DONE.equals(item.sendState)) {
            Integer progress = ProgressTracker.getInstance().getProgress(item.uuid);
            if (progress < 100) {
                progressLayout.setVisibility(View.VISIBLE);
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void init(View itemView, Chat item, int model) {
        parentAdapter.init(itemView, item, model);
        
        // The stub can be inflated only once, so init runs once per item view and bind reuses the
        // views found here.
        ViewStub imageStub = (ViewStub) itemView.findViewById(ViewIds.image_viewstub);
        View imageView = imageStub.inflate();
        this.imageView = (ImageView) imageView.findViewById(ViewIds.content_imageview);
        this.progressLayout = (LinearLayout) imageView.findViewById(ViewIds.message_progressbar_layout);
        this.progressBar = (ProgressBar) imageView.findViewById(ViewIds.message_progressbar);
        this.cancelButton = (ImageButton) imageView.findViewById(ViewIds.message_cencel_btn);
        
        this.imageView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        this.imageView.setOnLongClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        listener.onEvent(ChatAdapter.ChatAction.CLICK, view);
    }
    
    @Override
    public boolean onLongClick(View view) {
        listener.onEvent(ChatAdapter.ChatAction.LONG_CLICK, view);
        // Returning false leaves the long press unconsumed.
        return false;
    }
    
}
