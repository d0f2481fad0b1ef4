package org.elvarix.orariotreni.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Ticket PDFs of the local server (stand-in for the ticket sites, see LocalServer): PDF 1.4 files
 * with the given lines of text, valid for any reader; withCodes adds on each page the ticket's
 * code, its number as text and its image (a 408 x 408 JPEG, /Im2, drawn from the number) as
 * Trenitalia's PDFs carry their Aztec codes.
 */
final class Pdf {

    private static final int CODE_SIZE = 408;
    private static final int MODULES = 17;

    private Pdf() {}

    static byte[] of(List<String> lines) {
        return withCodes(Collections.singletonList(lines), null);
    }

    /** One page per list of lines; with codes, page i also shows codes.get(i). */
    static byte[] withCodes(List<List<String>> pages, List<Long> codes) {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(i > 0 ? " " : "").append(4 + 4 * i).append(" 0 R");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            int page = 4 + 4 * i;
            StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 790 Td 18 TL\n");
            List<String> lines = new ArrayList<>(pages.get(i));
            if (codes != null) {
                lines.add(String.valueOf(codes.get(i)));
            }
            for (String line : lines) {
                text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
            }
            text.append("ET");
            if (codes != null) {
                text.append("\nq 204 0 0 204 50 300 cm /Im2 Do Q");
            }
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents " + (page + 1) + " 0 R /Resources " + (page + 2) + " 0 R >>");
            objects.add(stream("", text.toString()));
            objects.add("<< /Font << /F1 3 0 R >>" + (codes == null ? "" : " /XObject << /Im2 " + (page + 3) + " 0 R >>") + " >>");
            objects.add(codes == null ? "null" : stream(" /Type /XObject /Subtype /Image /Width " + CODE_SIZE + " /Height " + CODE_SIZE
                    + " /ColorSpace /DeviceGray /BitsPerComponent 8 /Filter /DCTDecode", new String(code(codes.get(i)), StandardCharsets.ISO_8859_1)));
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String stream(String entries, String data) {
        return "<<" + entries + " /Length " + data.length() + " >>\nstream\n" + data + "\nendstream";
    }

    /** The code's image: a grid of dark and light squares that the number decides, around a bull's eye. */
    private static byte[] code(long number) {
        BufferedImage image = new BufferedImage(CODE_SIZE, CODE_SIZE, BufferedImage.TYPE_BYTE_GRAY);
        // The image only looks like an Aztec code. Rings 0 to 4 around the centre alternate dark
        // and light as a fixed bull's eye, and every other module comes from a Random seeded with
        // the number. A barcode reader therefore cannot decode the number from it, unlike a real
        // Aztec symbol, which encodes its data with error correction.
        Random bits = new Random(number);
        int size = CODE_SIZE / MODULES;
        int centre = MODULES / 2;
        for (int y = 0; y < MODULES; y++) {
            for (int x = 0; x < MODULES; x++) {
                int ring = Math.max(Math.abs(x - centre), Math.abs(y - centre));
                boolean dark = ring <= 4 ? ring % 2 == 0 : bits.nextBoolean();
                for (int py = y * size; py < (y + 1) * size; py++) {
                    for (int px = x * size; px < (x + 1) * size; px++) {
                        image.getRaster().setSample(px, py, 0, dark ? 0 : 255);
                    }
                }
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return jpeg.toByteArray();
    }
}
