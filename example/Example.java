import com.zalberio.midev.graphics.JaiUtils;
import com.zalberio.midev.graphics.gradient.ColorStop;
import com.zalberio.midev.graphics.gradient.LinearGradient;
import com.zalberio.midev.graphics.gradient.LinearGradientPaint;
import com.zalberio.midev.graphics.gradient.SpreadMethod;
import com.zalberio.midev.image.spi.ImageWriterParam;
import com.zalberio.midev.image.spi.ImageWriters;
import com.zalberio.midev.service.common.json.serializer.v1.GeoJsonObjectDeserializer;
import com.zalberio.midev.service.common.json.serializer.v1.GeoJsonObjectSerializer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Example of the library: paints a gradient, makes it translucent with JaiUtils and writes the picture in every
 * MIME type that ImageWriters lists, into the folder named by the first argument; then reads the map-description
 * JSON file named by the second argument, if any, and prints it back through GeoJsonObjectSerializer.
 */
public final class Example
{
    /**
     * Needs a folder as the first argument; with no arguments args[0] throws
     * ArrayIndexOutOfBoundsException before anything is drawn.
     */
    public static void main(final String[] args) throws Exception
    {
        final File folder = new File(args[0]);

        final BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = image.createGraphics();
        final LinearGradient gradient = new LinearGradient(
                Arrays.asList(new ColorStop(Color.ORANGE, 0.0), new ColorStop(Color.BLUE, 1.0)),
                SpreadMethod.REFLECT, new Point2D.Double(0, 0), new Point2D.Double(0.5, 0.5));
        g2.setPaint(new LinearGradientPaint(new Rectangle(0, 0, 200, 100), gradient));
        g2.fillRect(0, 0, 200, 100);
        // Drawing is finished here, so the context is released before the image is passed on.
        g2.dispose();

        // From here on the translucent result is written, not the opaque image.
        final RenderedImage picture = JaiUtils.applyTransparency(image, 0.75, null);

        for (final String mimeType : ImageWriters.getSupportedMIMETypes())
        {
            // The file extension is the MIME subtype, e.g. "image/png" gives "gradient.png"; every
            // listed type must start with "image/".
            final File file = new File(folder, "gradient." + mimeType.substring("image/".length()));
            ImageWriters.write(new ImageWriterParam(mimeType, 96), picture, file);
            // The length is read after write returns, so it is the size just written.
            System.out.println(mimeType + " -> " + file + " (" + file.length() + " bytes)");
        }

        if (args.length > 1)
        {
            // The whole file is read at once and decoded as UTF-8.
            final String json = new String(Files.readAllBytes(new File(args[1]).toPath()), "UTF-8");
            // Round trip: the map is parsed into objects and written back as JSON.
            System.out.println(GeoJsonObjectSerializer.serializeMap(GeoJsonObjectDeserializer.deserializeMap(json)));
        }
    }
}
