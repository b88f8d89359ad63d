/*
 * Builds the drawables for the media player bar. One is a semi-transparent handle bitmap; the
 * others are an arrow-shaped button, a plain rectangle and a full-width dotted texture, each
 * colored from the launcher config's footer color. That color is shifted with
 * GraphicsHelper.getHsvChange before use. Every factory call reads the config again and returns a
 * new drawable, and no state is shared between calls.
 */
package com.zalralor.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class MediaPlayerBuilder {

    public MediaPlayerBuilder() {}

    public static BitmapDrawable newMediaPlayerHandle() {
        // An alpha of 170 out of 255 leaves the handle about two-thirds opaque.
        BitmapDrawable drawable = (BitmapDrawable)App.get().getResources().getDrawable(R.drawable.mp_playnub2x);
        drawable.setAlpha(170);
        return drawable;
    }

    public static ShapeDrawable newProMediaPlayerButtonBackground() {
        DataRow dataRow = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);
        Path arrowPath = new Path();

        // The second moveTo replaces the first, so the outline starts at (35,0), goes to the tip
        // at (48,21), then to (35,42), (0,42) and (0,0), and close returns it to (35,0).
        arrowPath.moveTo(0,0);
        arrowPath.moveTo(35, 0);
        arrowPath.lineTo(48, 21);
        arrowPath.lineTo(35, 42);
        arrowPath.lineTo(0, 42);
        arrowPath.lineTo(0, 0);

        arrowPath.close();
        // The standard size of 50x42 is scaled to the drawable's bounds; since the path reaches
        // only x=48, a 2-unit strip on the right stays empty.
        ShapeDrawable arrow = new ShapeDrawable(new PathShape(arrowPath, 50, 42));

        int color = dataRow.getInt(R.string.FOOTER_RGBA);
        // The gradient's two end colors come from the footer color, first shifted by +0.3 and
        // then, from that shifted color, by -0.3.
        color = GraphicsHelper.getHsvChange(color, 0.3f);
        int secondColor = GraphicsHelper.getHsvChange(color, -0.3f);

        // Both endpoints have x=25, so the gradient runs vertically from y=0 to y=50, and MIRROR
        // reflects it beyond that range.
        LinearGradient gradient = new LinearGradient(25, 0, 25, 50, new int[]{color, secondColor}, null, Shader.TileMode.MIRROR);

        // The shader supplies the fill colors; the paint color set here still contributes its
        // alpha.
        arrow.getPaint().setColor(color);
        arrow.getPaint().setShader(gradient);

        return arrow;
    }

    public static ShapeDrawable newProPlainBackground() {
        DataRow dataRow = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);

        Path playerPath;
        ShapeDrawable background;
        LinearGradient gradient;
        playerPath = new Path();
        playerPath.moveTo(0, 0);
        playerPath.lineTo(45, 0);
        playerPath.lineTo(45, 35);
        playerPath.lineTo(0, 35);
        playerPath.lineTo(0, 0);
        playerPath.close();

        // The standard size of 45x35 equals the path's extent, so the rectangle fills the whole
        // bounds.
        background = new ShapeDrawable(new PathShape(playerPath, 45, 35));

        int color = dataRow.getInt(R.string.FOOTER_RGBA);
        color = GraphicsHelper.getHsvChange(color, 0.3f);
        int secondColor = GraphicsHelper.getHsvChange(color, -0.3f);

        gradient = new LinearGradient(25, 0, 25, 50, new int[]{color, secondColor}, null, Shader.TileMode.MIRROR);

        background.getPaint().setColor(color);
        background.getPaint().setShader(gradient);

        return background;
    }

    public static ShapeDrawable newProTexturedBackground() {
        int deviceWidth = Utils.getDeviceWidth();
        int color = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA).getInt(R.string.FOOTER_RGBA);
        // The base is the footer color shifted by -0.1, and the dot color is that base shifted by
        // a further 0.05.
        color = GraphicsHelper.getHsvChange(color, -0.1f);
        int textureColor = GraphicsHelper.getHsvChange(color, 0.05f);

        // The 4x4 tile has texture-colored points at (0,0) and (2,2); repeated in both directions,
        // it gives a diagonal dot pattern. RGB_565 stores no alpha.
        Bitmap texture = Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(texture);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(textureColor);
        canvas.drawPoint(0, 0, paint);
        canvas.drawPoint(2, 2, paint);
        BitmapShader textureShader = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        Path bgPath = new Path();
        bgPath.moveTo(0, 0);
        // As in the arrow, the second moveTo sets the start at (deviceWidth,0), so the outline
        // traces a full deviceWidth x 35 rectangle.
        bgPath.moveTo(deviceWidth, 0);
        bgPath.lineTo(deviceWidth, 35);
        bgPath.lineTo(0, 35);
        bgPath.lineTo(0, 0);
        bgPath.close();

        ShapeDrawable background = new ShapeDrawable(new PathShape(bgPath, deviceWidth, 35));
        background.getPaint().setColor(color);
        background.getPaint().setShader(textureShader);
        return background;
    }


}
