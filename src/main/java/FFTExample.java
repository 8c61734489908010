import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

// Example: the FFT plots of a signal of three atoms and of its reconstruction
public class FFTExample {

    public static void main(String args[]) {
        SwingUtilities.invokeLater(() -> {
            WignerMap map = new WignerMap(512, 128.0, FFTDialog.SIZEX);
            map.setFreqRange(5.0, 40.0);
            map.addAtom(10.0, 64.0, 150.0, 12.0, 0.0);
            map.addAtom(6.0, 96.0, 300.0, 30.0, 1.0);
/// this one lies outside the band
            map.addAtom(4.0, 48.0, 400.0, 52.0, 0.0);
            map.selectAtom(1, true);

            final FFTDialog signal = new FFTDialog(map, true, "FFT of the signal");
            final FFTDialog reconst = new FFTDialog(map, false, "FFT of the reconstruction");
/// the owner frames keep the program running: it exits once both dialogs are closed
            WindowAdapter closer = new WindowAdapter() {
                public void windowClosed(WindowEvent event) {
                    if (!signal.isDisplayable() && !reconst.isDisplayable()) {
                        System.exit(0);
                    }
                }
            };
            for (FFTDialog dialog : new FFTDialog[] {signal, reconst}) {
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                dialog.addWindowListener(closer);
            }
            signal.setLocation(50, 50);
            reconst.setLocation(50 + signal.getWidth(), 50);
            signal.setVisible(true);
            reconst.setVisible(true);
        });
    }
}
