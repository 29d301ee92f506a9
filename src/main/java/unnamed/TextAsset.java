/*
 * Holds a text ad asset: its text, attached images, colors, text size and dimensions, with
 * defaults filled in by the constructor when optional values are null. Each given image is stored
 * in two lists, one typed as AdImage for getChildren and one as AdImageInterface for getImages.
 */
package unnamed;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

@AdsComponent
public final class TextAsset extends TextAssetStub {
    public static final int ACCENT_COLOR = Color.rgb(12, 174, 206);
    public static final int DEFAULT_BACKGROUND_COLOR = Color.rgb(204, 204, 204);
    /**
     * The default text color is the accent color.
     */
    public static final int DEFAULT_TEXT_COLOR = TextAsset.ACCENT_COLOR;
    public final List<AdImage> children = new ArrayList<>();
    public final List<AdImageInterface> images = new ArrayList<>();
    public final String text;
    public final int backgroundColor;
    public final int textColor;
    public final int textSize;
    public final int width;
    public final int height;

    public TextAsset(String text, List<AdImage> children, Integer backgroundColor, Integer textColor, Integer textSize, int width, int height, boolean flag) {
        this.text = text;
        // A null children list leaves both image lists empty.
        if (children != null) {
            for (int index = 0; index < children.size(); index++) {
                AdImage image = children.get(index);
                this.children.add(image);
                this.images.add(image);
            }
        }
        // Null color or size values fall back to the default background, the accent color and size
        // 12.
        this.backgroundColor = backgroundColor != null ? backgroundColor.intValue() : DEFAULT_BACKGROUND_COLOR;
        this.textColor = textColor != null ? textColor.intValue() : DEFAULT_TEXT_COLOR;
        this.textSize = textSize != null ? textSize.intValue() : 12;
        this.width = width;
        this.height = height;
    }

    @Override
    public final List<AdImageInterface> getImages() {
        // Callers get the internal list itself, so changes to it show in this asset.
        return this.images;
    }

    @Override
    public final String getText() {
        return this.text;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final int getTextSize() {
        return this.textSize;
    }

    public final List<AdImage> getChildren() {
        return this.children;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
