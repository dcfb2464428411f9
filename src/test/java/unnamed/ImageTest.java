package unnamed;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {

    @Test
    public void regionsTakeTheirTransformAndPixelsLandWhereAsked() {
        // black, then red on the right
        final Image image = Image.createMutable(2, 1);
        final Canvas g = image.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(1, 0, 1, 1);
        final int[] pixels = new int[3];
        // mirrored (TRANS_MIRROR), read into the array from index 1
        Image.createRegion(image, 0, 0, 2, 1, 2).getRgb(pixels, 1, 2, 0, 0, 2, 1);
        assertEquals(0xffff0000, pixels[1]);
        image.getRgb(pixels, 0, 1, 1, 0, 1, 1);
        assertEquals(0xffff0000, pixels[0]);
    }

    @Test
    public void anImageDecodesFromItsOffsetInTheArray() throws Exception {
        final byte[] png = Files.readAllBytes(Paths.get("src/main/assets/t1.png"));
        final byte[] data = new byte[png.length + 3];
        System.arraycopy(png, 0, data, 3, png.length);
        assertEquals(48, Image.createFromBytes(data, 3, png.length).getWidth());
    }

    @Test
    public void recoloredImagesKeepTheirFilterAndPath() {
        Play.start();
        final int[] none = new int[0];
        // filter 14 puts every palette colour at full blue
        final int[] pixel = new int[1];
        GameUtil.loadRecoloredImage("/p_door.png", 14, 0, none, none).getRgb(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xff, pixel[0] & 0xff);
        assertEquals(48, GameUtil.loadRecoloredImage("/t1.png", 14, 0, none, none).getWidth());
    }
}
