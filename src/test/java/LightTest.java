import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class LightTest
{
    @Test
    public void tintScalesEachChannel()
    {
        Light light = new Light(2, 2, 0, 0);
        Screen32 source = new Screen32(2, 1), dest = new Screen32(2, 1);
        source.pixels[0] = 0x804020;
        source.pixels[1] = 0xFFFFFF;
        light.tint(source, dest, 256, 128, 0);
        assertArrayEquals(new int[] {0x802000, 0xFF7F00}, dest.pixels);
    }

    @Test
    public void copyRegionRestoresWhereTheLightWasBeforeTheLastMove()
    {
        Light light = new Light(4, 4, 5, 5);
        light.moveTo(12, 12);
        Screen32 source = new Screen32(16, 16), dest = new Screen32(16, 16);
        Arrays.fill(source.pixels, 7);
        light.copyRegion(source, dest);
        for(int y = 0; y < 16; y++)
            for(int x = 0; x < 16; x++)
                assertEquals(x >= 3 && x < 7 && y >= 3 && y < 7 ? 7 : 0, dest.pixels[y * 16 + x]);
    }

    @Test
    public void bumpLightLooksTheLightUpShiftedByTheSlopes()
    {
        // A light wider than tall, covering x 4 to 11 and y 6 to 9.
        Light light = new Light(8, 4, 8, 8);
        for(int i = 0; i < light.pixelCount; i++)
            light.pixels[i] = i + 1;

        // On flat ground the light shows as it is.
        Screen32 ground = new Screen32(16, 16), dest = new Screen32(16, 16);
        light.bumpLight(ground, dest, new BumpMap(ground));
        for(int y = 0; y < 4; y++)
            for(int x = 0; x < 8; x++)
                assertEquals(light.pixels[y * 8 + x], dest.pixels[(6 + y) * 16 + 4 + x]);

        // Ground falling one step a row: each pixel looks two rows further down the light, and
        // at its first row past the end.
        for(int i = 0; i < ground.pixelCount; i++)
            ground.pixels[i] = (100 - i / 16) * 0x010101;
        dest = new Screen32(16, 16);
        light.bumpLight(ground, dest, new BumpMap(ground));
        for(int y = 0; y < 4; y++)
            for(int x = 0; x < 8; x++)
                assertEquals(light.pixels[(y + 2 < 4 ? y + 2 : 0) * 8 + x], dest.pixels[(6 + y) * 16 + 4 + x]);
    }
}
