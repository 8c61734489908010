/*
 * Drives FFTDialog on maps built from real Gabor atoms and checks its plot arrays, its controls
 * and its mouse readout. The fft and iprof arrays hold one screen row per column, so a smaller
 * value is a higher point: YMARGIN is the top of the plot and MAXH an empty column. Helpers build
 * a two-atom map, find the highest column and look up content-pane components by type and button
 * text.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

import org.junit.Test;

// The dialog's jobs, through FFTDialog with a real WignerMap (run under Xvfb)
public class FFTDialogTest {

    /**
     * Row of a column with no power, which the empty reconstruction must show in every column from
     * 1 on.
     */
    static final int MAXH = FFTDialog.YMARGIN + FFTDialog.SIZEY;

/// 512 samples at 128 Hz: a column is 0.25 Hz; atom 0 at 32 Hz (column 128), atom 1 at 16 Hz (column 64)
    private static WignerMap twoAtoms() {
        WignerMap map = new WignerMap(512, 128.0, FFTDialog.SIZEX);
        // Both atoms share position and scale; moduli 10 and 6 give energies 100 and 36, so atom 0
        // sets the top of the signal plot.
        map.addAtom(10.0, 128.0, 256.0, 32.0, 0.0);
        map.addAtom(6.0, 128.0, 256.0, 16.0, 0.0);
        return map;
    }

    private static int peak(int plot[]) {
        // Column 0 is never chosen, and ties keep the leftmost column, since only a strictly
        // smaller row replaces the best.
        int best = 1;
        for (int x = 1; x < plot.length; x++) {
            if (plot[x] < plot[best]) {
                best = x;
            }
        }
        return best;
    }

    private static Component find(FFTDialog dialog, Class<?> type, String text) {
        for (Component c : dialog.getContentPane().getComponents()) {
            // The cast runs only when a text is given, so a text must come with the JButton type.
            if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText()))) {
                return c;
            }
        }
        throw new AssertionError("no " + type + " " + text);
    }

    @Test
    public void signalSpectrumPeaksAtAtomFrequency() {
        FFTDialog dialog = new FFTDialog(twoAtoms(), true, "signal");
        // The strongest atom reaches the very top row.
        assertEquals(128, peak(dialog.fft));
        assertEquals(FFTDialog.YMARGIN, dialog.fft[128]);
    }

    @Test
    public void reconstructionShowsSelectedAtomsOnSignalScale() {
        WignerMap map = twoAtoms();
        FFTDialog signal = new FFTDialog(map, true, "signal");
        FFTDialog rec = new FFTDialog(map, false, "reconstruction");
        for (int x = 1; x < FFTDialog.SIZEX; x++) {
            assertEquals(MAXH, rec.fft[x]);
        }
        map.selectAtom(1, true);
        rec.UpDate();
        assertEquals(64, peak(rec.fft));
        // Same row as in the signal plot: the reconstruction is drawn on the signal's scale, so
        // atom 1 alone stays below the top.
        assertEquals(signal.fft[64], rec.fft[64]);
        assertTrue(rec.fft[64] > FFTDialog.YMARGIN);
    }

    @Test
    public void profilePeaksAtAtomFrequencyInsideBand() {
        WignerMap map = twoAtoms();
        map.setFreqRange(10.0, 61.0);
        FFTDialog dialog = new FFTDialog(map, true, "signal");
/// bin y is 10 + 0.2 y Hz: 32 Hz is bin 110
        assertEquals(110, peak(dialog.iprof));
        assertEquals(FFTDialog.YMARGIN, dialog.iprof[110]);
    }

    @Test
    public void logButtonLiftsWeakPeak() {
        FFTDialog dialog = new FFTDialog(twoAtoms(), true, "signal");
        Component panel = find(dialog, FFTDialog.RectangleArea.class, null);
        BufferedImage over = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        BufferedImage fresh = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        panel.paint(over.getGraphics());
        int linear = dialog.fft[64];
        ((JButton) find(dialog, JButton.class, "Log")).doClick();
        // In log scale the strongest column still reaches the top, while the weaker one at column
        // 64 must rise by more than 20 rows.
        assertTrue(dialog.isLogScale);
        assertEquals(FFTDialog.YMARGIN, dialog.fft[128]);
        assertTrue(dialog.fft[64] < linear - 20);
/// the log plot painted over the linear one leaves nothing of it
        panel.paint(over.getGraphics());
        // The image painted only once is the reference; the two match only if the log paint covers
        // every pixel the linear plot drew.
        panel.paint(fresh.getGraphics());
        assertArrayEquals(fresh.getRGB(0, 0, fresh.getWidth(), fresh.getHeight(), null, 0, fresh.getWidth()),
                over.getRGB(0, 0, over.getWidth(), over.getHeight(), null, 0, over.getWidth()));
    }

    @Test
    public void mouseMoveShowsFrequencyAndPower() {
        FFTDialog dialog = new FFTDialog(twoAtoms(), true, "signal");
        Component panel = find(dialog, FFTDialog.RectangleArea.class, null);
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0,
                FFTDialog.XMARGIN + 128, FFTDialog.YMARGIN + 10, 0, false));
        // Column 128 reads as 32.125 Hz at full power, even though the pointer sits 10 rows below
        // the top.
        assertEquals("32.125 100.0 %", dialog.info.getText());
        // A move to (5, 5) must leave the last readout in place.
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false));
        assertEquals("32.125 100.0 %", dialog.info.getText());
    }

    @Test
    public void closeDisposesDialog() {
        FFTDialog dialog = new FFTDialog(twoAtoms(), true, "signal");
        dialog.setVisible(true);
        ((JButton) find(dialog, JButton.class, "Close")).doClick();
        // Close must hide and dispose the dialog and set its isDead flag.
        assertFalse(dialog.isVisible());
        assertFalse(dialog.isDisplayable());
        assertTrue(dialog.isDead);
    }
}
