/*
 * Shows a two-column grid fed by decoding kk.mp4 from the public Downloads folder. A
 * MultiMediaScene gets the file path and uses the adapter as its callback. Half a second after
 * onCreate, it sets up the codec and decodes. Dragging an item moves it through ItemMoveCallback,
 * which swaps the two adapter positions.
 */
package com.dranero.yyjj.scene;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.zentazo.edit_platform.muliti_core.MultiMediaScene;

import java.io.File;
import java.io.IOException;

public class MultiMediaSceneActivity extends AppCompatActivity {

    /**
     * Kept as a field so the drag callback can reach the same adapter the list shows.
     */
    private VideoListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cut_video_list_item);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 60 pixels below every item; the other sides keep zero spacing.
                outRect.bottom = 60;
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        MultiMediaScene mediaScene = new MultiMediaScene();
        mediaScene.setMediaPath(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "kk.mp4").getPath());
        adapter = new VideoListAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter is registered before decoding starts, so it receives every result the scene
        // reports.
        mediaScene.setMediaSceneCallBack(adapter);
        //延迟初始化
        new Handler().postDelayed(new Runnable() {
            // Handler() binds to the looper of the thread that creates it, here the main thread,
            // so this setup and decodeVideo run on the UI thread.
            @Override
            public void run() {
                try {
                    mediaScene.initMediaCodec();
                } catch (IOException e) {
                    // 初始化失败时忽略，继续解码
                }
                mediaScene.decodeVideo();
            }
        }, 500);

        ItemMoveCallback callback = new ItemMoveCallback(new ItemMoveCallback.ItemTouchHelperContract() {
            @Override
            public void onRowMoved(int fromPosition, int toPosition) {
                // The swap reorders the items in memory only; nothing here writes the new order
                // anywhere else.
                adapter.swapItems(fromPosition, toPosition);
            }
        });
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

}
