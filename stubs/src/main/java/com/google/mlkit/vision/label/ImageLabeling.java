// Stand-in for ML Kit image labeling (com.google.mlkit:image-labeling), which is not served here.
// The on-device labeling model is not available, so a client finds no labels in any image.
package com.google.mlkit.vision.label;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.label.defaults.ImageLabelerOptions;
import java.util.Collections;
import java.util.List;

public final class ImageLabeling {
    private ImageLabeling() {
    }

    public static ImageLabeler getClient(ImageLabelerOptions options) {
        return new ImageLabeler() {
            private boolean closed;

            @Override
            public Task<List<ImageLabel>> process(InputImage image) {
                if (closed) {
                    return Tasks.forException(new IllegalStateException("ImageLabeler is closed"));
                }
                return Tasks.forResult(Collections.<ImageLabel>emptyList());
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
