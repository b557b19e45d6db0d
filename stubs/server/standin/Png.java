// Stand-in for the images the app's web service hands out (avatars, module art, backgrounds):
// each https://service.example/img/<name>.png is a small solid-colour PNG, its colour taken from the name.
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

final class Png {

    private Png() {
    }

    static byte[] solid(String name) throws IOException {
        // Mid-dark, fairly saturated colours, so white text over a background stays readable.
        float hue = (name.hashCode() & 0xffff) / 65536f;
        int rgb = Color.HSBtoRGB(hue, 0.55f, 0.6f);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
