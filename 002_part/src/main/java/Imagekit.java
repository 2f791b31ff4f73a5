/*
 * Turns a grid of per-pixel bytes into either the bytes of an uncompressed 24-bit BMP file or an
 * in-memory BufferedImage, with each source pixel enlarged into a zoomRatio by zoomRatio block.
 * convertToBitmap reads one byte per pixel, painting nonzero bytes in the foreground colour and
 * zero bytes in the background. It then prepends a 40-byte info header and a 14-byte file header,
 * whose multi-byte fields getByte splits little-endian. saveBitmapToFile writes such an array to a
 * file, while convertToImage reads two bytes per pixel and decodes a packed colour.
 */
import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class Imagekit {
  public static byte[] convertToBitmap(byte[] data, int width, int height,
      Color fgColor, Color bgColor, int zoomRatio) {
    // Components are narrowed to byte; values above 127 turn negative in Java but keep the same
    // bit pattern in the output.
    byte fgRed = (byte)fgColor.getRed();
    byte fgGreen = (byte)fgColor.getGreen();
    byte fgBlue = (byte)fgColor.getBlue();

    byte bgRed = (byte)bgColor.getRed();
    byte bgGreen = (byte)bgColor.getGreen();
    byte bgBlue = (byte)bgColor.getBlue();

    byte pixelData[] = null;

    // Each row holds three bytes per pixel, padded up to a multiple of four as BMP requires; e.g.
    // width 5 at zoom 1 gives 15 bytes, 15 % 4 = 3, so the row grows to 16.
    int lineByte = width * zoomRatio * 3;
    if (lineByte % 4 != 0) {
      lineByte = lineByte + (4 - lineByte % 4);
    }
    pixelData = new byte[lineByte * height * zoomRatio];

    for (int i = 0; i < height * zoomRatio; i++) {
      // Rows are stored bottom-up: output row i = 0 lands at the last row offset, matching the
      // positive height written into the header.
      int p = (height * zoomRatio - 1 - i) * lineByte;
      for (int j = 0; j < width * zoomRatio; j++) {
        // Bytes go in blue, green, red order; the background is written first and overwritten when
        // the source pixel is set, so null data yields a plain background.
        pixelData[p] = bgBlue;
        pixelData[p + 1] = bgGreen;
        pixelData[p + 2] = bgRed;
        if (data != null) {
          // Integer division maps an output pixel back to its source cell; with zoom 2, output row
          // 3, column 5 reads data[1 * width + 2], so data needs width * height bytes.
          if (data[(i / zoomRatio) * width + j / zoomRatio] != 0) {
            pixelData[p + 0] = fgBlue;
            pixelData[p + 1] = fgGreen;
            pixelData[p + 2] = fgRed;
          }
        }

        p = p + 3;
      }
    }

    byte DIBHeader[] = null; {
      int biSize = 40;
      int biWidth = width * zoomRatio;
      int biHeight = height * zoomRatio;
      int biPlanes = 1;
      int biBitCount = 24;
      int biCompression = 0;
      int biSizeImage = 0;
      int biXPelsPerMeter = 0;
      int biYPelsPerMeter = 0;
      int biClrUsed = 0;
      int biClrImportant = 0;

      DIBHeader = new byte[40];

      DIBHeader[0] = getByte(biSize, 0);
      DIBHeader[1] = getByte(biSize, 1);
      DIBHeader[2] = getByte(biSize, 2);
      DIBHeader[3] = getByte(biSize, 3);

      DIBHeader[4] = getByte(biWidth, 0);
      DIBHeader[5] = getByte(biWidth, 1);
      DIBHeader[6] = getByte(biWidth, 2);
      DIBHeader[7] = getByte(biWidth, 3);

      DIBHeader[8] = getByte(biHeight, 0);
      DIBHeader[9] = getByte(biHeight, 1);
      DIBHeader[10] = getByte(biHeight, 2);
      DIBHeader[11] = getByte(biHeight, 3);

      DIBHeader[12] = getByte(biPlanes, 0);
      DIBHeader[13] = getByte(biPlanes, 1);

      DIBHeader[14] = getByte(biBitCount, 0);
      DIBHeader[15] = getByte(biBitCount, 1);

      DIBHeader[16] = getByte(biCompression, 0);
      DIBHeader[17] = getByte(biCompression, 1);
      DIBHeader[18] = getByte(biCompression, 2);
      DIBHeader[19] = getByte(biCompression, 3);

      DIBHeader[20] = getByte(biSizeImage, 0);
      DIBHeader[21] = getByte(biSizeImage, 1);
      DIBHeader[22] = getByte(biSizeImage, 2);
      DIBHeader[23] = getByte(biSizeImage, 3);

      DIBHeader[24] = getByte(biXPelsPerMeter, 0);
      DIBHeader[25] = getByte(biXPelsPerMeter, 1);
      DIBHeader[26] = getByte(biXPelsPerMeter, 2);
      DIBHeader[27] = getByte(biXPelsPerMeter, 3);

      DIBHeader[28] = getByte(biYPelsPerMeter, 0);
      DIBHeader[29] = getByte(biYPelsPerMeter, 1);
      DIBHeader[30] = getByte(biYPelsPerMeter, 2);
      DIBHeader[31] = getByte(biYPelsPerMeter, 3);

      DIBHeader[32] = getByte(biClrUsed, 0);
      DIBHeader[33] = getByte(biClrUsed, 1);
      DIBHeader[34] = getByte(biClrUsed, 2);
      DIBHeader[35] = getByte(biClrUsed, 3);

      DIBHeader[36] = getByte(biClrImportant, 0);
      DIBHeader[37] = getByte(biClrImportant, 1);
      DIBHeader[38] = getByte(biClrImportant, 2);
      DIBHeader[39] = getByte(biClrImportant, 3);
    }

    byte fileHeader[] = null; {
      // Written little-endian, 0x4d42 yields the bytes 'B' then 'M', the BMP signature; pixels
      // then start at offset 54, right after both headers.
      int bfType = 0x4d42;
      int bfSize = 14 + 40 + pixelData.length;
      int bfReserved1 = 0;
      int bfReserved2 = 0;
      int bfOffBits = 14 + 40;

      fileHeader = new byte[14];

      fileHeader[0] = getByte(bfType, 0);
      fileHeader[1] = getByte(bfType, 1);

      fileHeader[2] = getByte(bfSize, 0);
      fileHeader[3] = getByte(bfSize, 1);
      fileHeader[4] = getByte(bfSize, 2);
      fileHeader[5] = getByte(bfSize, 3);

      fileHeader[6] = getByte(bfReserved1, 0);
      fileHeader[7] = getByte(bfReserved1, 1);

      fileHeader[8] = getByte(bfReserved2, 0);
      fileHeader[9] = getByte(bfReserved2, 1);

      fileHeader[10] = getByte(bfOffBits, 0);
      fileHeader[11] = getByte(bfOffBits, 1);
      fileHeader[12] = getByte(bfOffBits, 2);
      fileHeader[13] = getByte(bfOffBits, 3);
    }

    byte file[] = new byte[fileHeader.length + DIBHeader.length + pixelData.length];
    int p = 0;
    for (int i = 0; i < fileHeader.length; i++)
      file[p++] = fileHeader[i];
    for (int i = 0; i < DIBHeader.length; i++)
      file[p++] = DIBHeader[i];
    for (int i = 0; i < pixelData.length; i++)
      file[p++] = pixelData[i];
    return file;
  }

  public static boolean saveBitmapToFile(String fileName, byte[] dataBitmap) {
    boolean result = false;

    try {
      // Returns true only if opening, writing and closing all succeed; any I/O exception is
      // swallowed and reported as false.
      FileOutputStream fw = new FileOutputStream(fileName);
      fw.write(dataBitmap);
      fw.close();
      result = true;
    }
    catch (FileNotFoundException ex) {
    }
    catch (IOException ex) {
    }

    return result;
  }

  /**
   * Returns byte i of v counting from the least significant; the unsigned shift and mask drop sign
   * bits, e.g. getByte(0x4d42, 1) is 0x4d.
   */
  public static byte getByte(int v, int i) {
    return (byte)((v >>> (i * 8)) & 0xff);
  }

  public static Image convertToImage(byte[] data, int width, int height,
      Color fgColor, Color bgColor, int zoomRatio) {
    BufferedImage bi = new BufferedImage(width * zoomRatio, height * zoomRatio,
                                         BufferedImage.TYPE_INT_RGB);

    int bg = bgColor.getRGB();

    for (int i = 0; i < height * zoomRatio; i++) {
      for (int j = 0; j < width * zoomRatio; j++) {

        // Null data fills every pixel with the background colour.
        if (data == null) {
          bi.setRGB(j, i, bg);
          continue;
        }

        // Each source pixel takes two bytes at (row * width + column) * 2, so data needs 2 * width
        // * height bytes; the second byte carries red in its top five bits.
        int gb = (data[(i / zoomRatio) * width * 2 + (j / zoomRatio) * 2] &
                         0xff);
        byte rb = (byte)(data[(i / zoomRatio) * width * 2 + (j / zoomRatio) * 2 + 1] &
                         0xff);

        // Each five-bit field is multiplied by 8 to span 0..248 for Color; e.g. a red field of 31
        // gives 248.
        int ir = (rb >> 3) & 0x1f;
        ir = ir * 8;

        int ig = (rb << 2) & 0x1f;
        ig = ig | ( (gb >> 6) & 0x7);
        ig = ig * 8;

        int ib = gb & 0x1f;
        ib = ib * 8;

        bi.setRGB(j, i, new Color(ir, ig, ib).getRGB());
      }
    }
    return bi;
  }
}
