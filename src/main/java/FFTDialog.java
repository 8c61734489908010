/*
 * Shows a small non-modal window that plots the power spectrum of a WignerMap's signal, or of its
 * reconstruction when mode is false, together with the map's frequency profile over the selected
 * band. setTrueScale always transforms the original signal to find the peak power Max and the
 * pixel range used by the mouse readout. MakeFFT then transforms the chosen data and scales it by
 * that same Max, so the two must run in that order, as the constructor and UpDate do. Results are
 * stored as screen rows in fft and iprof, which RectangleArea reads when painting. After Close
 * sets isDead, both computations and painting return at once.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

// FFT plot for Wignerscope signal
public class FFTDialog extends JDialog implements ActionListener, MouseMotionListener {

    /**
     * SIZEX is both the number of plot columns and the number of frequency bins the spectrum is
     * averaged into.
     */
    public static final int SIZEX = 256;
    public static final int SIZEY = 150;
    public static final int XMARGIN = 30, YMARGIN = 55;
    private JButton CloseButton;
    private JButton logButton;
    public JLabel info;
    /**
     * Both arrays hold pixel rows, not powers: a smaller value is a taller point, and YMARGIN +
     * SIZEY is zero power; fft[0] is never written.
     */
    public int[] fft = new int[SIZEX], iprof = new int[SIZEX];
    public WignerMap map;
    /**
     * mode true plots the signal and false the reconstruction; isDead becomes true once the dialog
     * is closed.
     */
    public boolean mode, isDead;
    /**
     * Max is the largest averaged bin power of the original signal; SamplFreq is half the map's
     * sampling frequency and marks the right end of the axis.
     */
    public double Max, SamplFreq;
    /**
     * Largest and smallest pixel rows over the signal's columns, used by mouseMoved to turn a row
     * into a percentage.
     */
    public int maxFFT, minFFT;
    public boolean isLogScale = false;
    private RectangleArea PaintPanel;

/// The Numerical Recipes' four1 FFT routine
    private static void four1(double data[], int nn, int isign) {
        double wr, wi, wpr, wpi, wtemp, theta, tempr, tempi;
        int n, mmax, m, j, istep, i;
        // data is 1-based: complex point k sits at data[2k+1] (real) and data[2k+2] (imaginary),
        // so nn must be a power of two and the array must hold at least 2*nn+1 doubles.
        n = nn << 1;
        j = 1;
        // Bit-reversal reordering swaps a pair only when j > i, so each pair is swapped once.
        for (i = 1; i < n; i += 2) {
            if (j > i) {
                tempr = data[j];
                data[j] = data[i];
                data[i] = tempr;
                tempr = data[j + 1];
                data[j + 1] = data[i + 1];
                data[i + 1] = tempr;
            }
            // Moves j to the next bit-reversed index by carrying from the top bit down.
            m = n >> 1;
            while (m >= 2 && j > m) {
                j -= m;
                m >>= 1;
            }
            j += m;
        }
        mmax = 2;
        // Each pass merges transforms of length mmax/2 into length mmax, with mmax doubling until
        // it reaches n.
        while (n > mmax) {
            istep = mmax << 1;
            theta = isign * (6.28318530717959 / mmax);
            wtemp = Math.sin(0.5 * theta);
            // wpr = -2 sin²(theta/2) and wpi = sin(theta) let the twiddle factor w be rotated by
            // the recurrence below instead of calling sin and cos for every m.
            wpr = -2.0 * wtemp * wtemp;
            wpi = Math.sin(theta);
            wr = 1.0;
            wi = 0.0;
            for (m = 1; m < mmax; m += 2) {
                for (i = m; i <= n; i += istep) {
                    j = i + mmax;
                    tempr = wr * data[j] - wi * data[j + 1];
                    tempi = wr * data[j + 1] + wi * data[j];
                    data[j] = data[i] - tempr;
                    data[j + 1] = data[i + 1] - tempi;
                    data[i] += tempr;
                    data[i + 1] += tempi;
                }
                // Multiplies w by (1 + wpr) + i*wpi, which equals e^(i*theta), keeping the small
                // correction separate to limit rounding.
                wr = (wtemp = wr) * wpr - wi * wpi + wr;
                wi = wi * wpr + wtemp * wpi + wi;
            } 
            mmax = istep;
        } 
    } 

    private static double SQR(double x) {
        return (x * x);
    }

///< rounding the value to 3 places after dot
    private static float Round(double x) {
        // For example, 1.23456 gives floor(1235.06) / 1000 = 1.235.
        return (float) Math.floor(1000 * x + 0.5) / 1000.0F;

    }

    
///< function takes into account the flag (signal/reconstruction)
    private double getValue(int k) {
        return mode ? map.getSignalValue(k) : map.getReconstValue(k);
    }

/** this function takes the smallest power of two that is not less than the argument
    @param n - is the number which we move above
    @return the power of two */
    private int getFFTSize(int n) {
        // For example, 300 gives 512; any n of 1 or less gives 1.
        int s = 1;
        while (s < n) {
            s <<= 1;
        }
        return s;
    }
    
/** lets calculate the max FFT
    we have to normalize the plot to 100% or 0
    
    maxFFT and minFFT are used later in mouseMoved function
    to calculate the in-percentage Power */
    private void setTrueScale() {
        if (isDead) {
            return;
        }
        int x, itmp;
        double dtmp;
        int Count = getFFTSize(map.getDimBase());
        int DimBase = map.getDimBase();
        // Two extra doubles cover the 1-based layout four1 expects.
        double sig[] = new double[2 * Count + 2];
        
/// subtraction of the mean
        dtmp = 0.0;
        for (x = 0; x < DimBase; x++)
            dtmp += map.getSignalValue(x);
        dtmp /= DimBase;
        sig[0] = 0.0;
        // Samples past DimBase are zero-padded, and every imaginary part is 0.
        for (x = 0; x < Count; x++) {
            itmp = 2 * x + 1;
            if (x < DimBase) {
                sig[itmp] = map.getSignalValue(x) - dtmp;
            }
            else {
                sig[itmp] = 0.0;
            }
            sig[itmp + 1] = 0.0;
        }

///< FFT execution
        four1(sig, Count, 1);

        // A real input gives a mirror-symmetric spectrum, so only the first half of the bins is
        // used.
        Count /= 2;

///< - df converts numbers to the ranges acceptable in our plot
        double df = (double) (SIZEX - 1) / (Count - 1);

        // With DimBase 1000, Count is 1024, halves to 512, and df = 255/511 ≈ 0.499, so about two
        // bins fall into each column and are averaged; with DimBase 300, Count becomes 256 and df
        // is exactly 1.
        double sum[] = new double[SIZEX];
        int index[] = new int[SIZEX];

        for (x = 0; x < SIZEX; x++) {
            sum[x] = 0.0;
            index[x] = 0;
        }
        
/// binning the power spectrum, optionally in logarithmic scale
        for (x = 1; x < Count ; x++) {
            // Rounds bin x to its column, clamped so rounding can never pass the last column.
            int i = (int) (df * x + 0.5);
            if (i >= SIZEX) {
                i = SIZEX - 1;
            }
            itmp = 2 * x + 1;
            dtmp = SQR(sig[itmp]) + SQR(sig[itmp + 1]);
            if (isLogScale) {
                // log(1 + p) keeps zero power at zero and the result non-negative.
                dtmp = Math.log(1.0 + dtmp);
            }
            sum[i] += dtmp;
            index[i]++;
        }
/// maximum of the binned averages
        Max = 0.0;
        // Finds the first non-empty column from 1, takes its average as the starting Max, compares
        // it against the averages of the later columns, then leaves the outer loop; column 0 is
        // never considered.
        for (x = 1; x < SIZEX; x++) {
            if (index[x] != 0) {
                Max = sum[x] / index[x];
                int y = x + 1;
                for (; y < SIZEX; y++) {
                    if (index[x] != 0) {
                        dtmp = sum[y] / index[y];
                        if (dtmp > Max) {
                            Max = dtmp;
                        }
                    }
                }
                break;
            }
        }
        // Start values lie outside any reachable row, so the first column replaces both.
        maxFFT = -300;
        minFFT = 300;
        // Maps Max to SIZEY pixels; a zero Max keeps scale at 1 instead of dividing by zero.
        double scale = ((0.0 == Max) ? 1.0 : SIZEY / Max);
        int maxh = YMARGIN + SIZEY;
        for (x = 1; x < SIZEX; x++) {
            int ff;
            if (index[x] != 0) {
                // A column whose average equals Max lands at 205 - 150 = 55, the top of the plot;
                // an empty column stays on the baseline at 205.
                ff = maxh - (int) (0.5 + scale * (sum[x] / index[x]));
            }
            else {
                ff = maxh;
            }
            if (maxFFT < ff) {
                maxFFT = ff;
            }
            if (minFFT > ff) {
                minFFT = ff;
            }
        }
    }

///< function creates the data for FFT plot */
    private void MakeFFT() {
        if (isDead) {
            return;
        }
        int x, itmp;
        double dtmp;
        int Count = getFFTSize(map.getDimBase());
        int maxh = YMARGIN + SIZEY;
        double sig[] = new double[2 * Count + 2];
        // One spare slot is allocated; the column is not clamped here, and the last bin, x =
        // Count-1, rounds to SIZEX-1.
        int index[] = new int[SIZEX + 1];
        double sum[] = new double[SIZEX + 1];
        int DimBase = map.getDimBase();

        for (x = 0; x < SIZEX; x++) {
            index[x] = 0;
            sum[x] = 0.0;
        }
/// mean subtraction
        dtmp = 0.0;
        for (x = 0; x < DimBase; x++) {
            // Uses getValue, so the mean comes from whichever data mode selects.
            dtmp += getValue(x);
        }
        dtmp /= DimBase;

        for (x = 0; x < Count; x++) {
            itmp = 2 * x + 1;
            if (x < DimBase) {
                sig[itmp] = getValue(x) - dtmp;
            }
            else {
                sig[itmp] = 0.0;
            }
            sig[itmp + 1] = 0.0;
        }

/// FFT execution
        four1(sig, Count, 1);

        Count /= 2;

/// converting from the FFT length to the fixed plot range
        double df = (double) (SIZEX - 1) / (Count - 1);

/// the DC component is skipped
        for (x = 1; x < Count; x++) {
            int i;
            itmp = 2 * x + 1;
            dtmp = SQR(sig[itmp]) + SQR(sig[itmp + 1]);
/// LOG scale
            if (isLogScale) {
                dtmp = Math.log(1.0 + dtmp);
            }
/// calculating array position and counting
            i = (int) (df * x + 0.5);
            sum[i] += dtmp;
            index[i]++;
        }

/// converting data for the plot--Linear (0 to 100%) - or - log?
        double scale = ((0.0 == Max) ? 1.0 : SIZEY / Max);
        double prof[];

        // Scaling uses Max from the original signal, so a reconstruction is drawn relative to the
        // signal's peak and can rise above the top row where it is stronger.
        for (x = 1; x < SIZEX; x++) {
            if (index[x] != 0) {
                fft[x] = maxh - (int) (0.5 + scale * (sum[x] / index[x]));
            }
            else {
                fft[x] = maxh;
            }
        }

/// create the frequency profile of the signal
        prof = map.getFreqProfile(-1); 

        // The profile is normalised to its own maximum; the loop reads SIZEX entries, and the log
        // is applied in place to the returned array.
        double max = isLogScale ? Math.log(1.0 + prof[0]) : prof[0];

        for (x = 0; x < SIZEX; x++) {
            if (isLogScale) {
                prof[x] = Math.log(1.0 + prof[x]);
            }
            if (max < prof[x]) {
                max = prof[x];
            }
        }
        scale = ((max == 0.0) ? 1.0 : SIZEY / max);
        for (x = 0; x < SIZEX; x++) {
            iprof[x] = maxh - (int) (0.5 + scale * prof[x]);
        }
    }

    /**
     * Right-aligns to three characters, e.g. 5 gives "  5" and 50 gives " 50".
     */
    private String intToString(int x) {
        return (x < 10 ? ("  " + x) 
                       : (x < 100 ? (" " + x)
                                  : ("" + x)));
    }

    private String doubleToString(double x) {
        return ("" + Round(x));
    }

/** In this class the FFT plot is drawn */
    static class RectangleArea extends JPanel {

        final FFTDialog dialog;

        public RectangleArea(FFTDialog dialog) {
            this.dialog = dialog;
        }

        private void drawMarker(Graphics gDC, double freq1, double freq2) {
            gDC.setColor(Color.green);
            // Converts a frequency to a column, e.g. SamplFreq/2 gives 30 + 128 = 158.
            int x = XMARGIN + (int) (SIZEX * freq1 / dialog.SamplFreq);
            int x2 = XMARGIN + (int) (SIZEX * freq2 / dialog.SamplFreq);
            gDC.fillRect(x, YMARGIN, x2 - x, SIZEY);
        }

/** The main function of the RectangleArea */
        public void paintComponent(Graphics gDC) {
            super.paintComponent(gDC);
            if (dialog.isDead) {
                return ;
            }
            int x;
            int maxh = YMARGIN + SIZEY;
/// Marker
            drawMarker(gDC, dialog.map.getMinFreq(), dialog.map.getMaxFreq());
/// FFT
            gDC.setColor(Color.blue);

            // Starts at 2 because each segment joins column x-1 to x and column 0 holds no data.
            for (x = 2; x < SIZEX; x++) {
                int nx = XMARGIN + x;
                gDC.drawLine(nx - 1, dialog.fft[x - 1], nx, dialog.fft[x]);
            }
/// Histogram of signal (profile)
            gDC.setColor(Color.black);
            int x1 = XMARGIN + (int) (SIZEX * dialog.map.getMinFreq() / dialog.SamplFreq);
            int x2 = XMARGIN + (int) (SIZEX * dialog.map.getMaxFreq() / dialog.SamplFreq);
            // Squeezes all SIZEX profile points into the marked band; dx is the pixel step between
            // them.
            double dx = (double)(x2 - x1) / (SIZEX - 1);
            for (x = 1; x < SIZEX; x++) {
                int nx = (int) (x1 + dx * x);
                gDC.drawLine((int) (nx - dx), dialog.iprof[x - 1], nx, dialog.iprof[x]);
            }
/// OK, here the red lines
            gDC.setColor(Color.red);
            // The two red lines draw the frequency axis and the power axis.
            gDC.drawLine(XMARGIN - 1, maxh + 1, XMARGIN + SIZEX + 1, maxh + 1);
            gDC.drawLine(XMARGIN - 1, maxh + 1, XMARGIN - 1, maxh - SIZEY - 1);
/// Power
            gDC.setFont(new Font("Arial", Font.PLAIN, 8) );
            gDC.setColor(Color.black); 
            gDC.drawString(dialog.isLogScale ? "log Power [%]" : "Power [%]", XMARGIN + 2, maxh - (SIZEY - 5));

            // Eleven ticks, 15 px apart, labelled 0 to 100.
            for (x = 0; x <= 10; x++) {
                int y = maxh - x * SIZEY / 10;
                gDC.setColor(Color.red);
                gDC.drawLine(XMARGIN - 2, y, XMARGIN, y);
                gDC.setColor(Color.black);
                gDC.drawString(dialog.intToString(10 * x), 10, y + 2);
            }
/// Frequency
            for (x = 1; x <= 10; x++) {
                // Ten ticks, e.g. 256*1/10 = 25 px apart by integer division; only even ticks are
                // labelled, with 0.2 to 1.0 times SamplFreq.
                int xx = XMARGIN + x * SIZEX / 10;
                gDC.setColor(Color.red);
                gDC.drawLine(xx, maxh, xx, maxh + 2);
                if (x % 2 == 0) {
                    gDC.setColor(Color.black);
                    gDC.drawString(dialog.doubleToString(0.1 * x * dialog.SamplFreq) + (x == 10 ? " f" : ""),
                            xx - 5, maxh + 10);
                }
            }
/// window
            gDC.setColor(Color.black);
            gDC.drawRect(XMARGIN - 22, maxh - SIZEY - 10, 306, SIZEY + 25);
        } // paintComponent
    } // class RectangleArea

/** constructor
@param mapa - is a map
@param rec - is for reconstruction or the original plot?
@param title of the window */    
    public FFTDialog(WignerMap mapa, boolean rec, String title) {
        // The dialog is owned by a new JFrame that is never shown, and it is non-modal.
        super(new JFrame(), false);
        setTitle(title);
        isDead = false;
        map = mapa;
        mode = rec;
        // Halving the sampling frequency makes the axis run from 0 to the Nyquist frequency.
        SamplFreq = 0.5 * map.getSamplingFreq();

        setSize(345, 340);
        // A null layout means every component is placed by the absolute bounds set below.
        getContentPane().setLayout(null);
        setBackground(Color.lightGray);
        info = new JLabel();
        info.setText("   0.000   0.000 %");
        info.setBounds(10, 270, 140, 20);
        getContentPane().add(info);

        logButton = new JButton("Log");
        logButton.setForeground(Color.black);
        logButton.setBounds(150, 270, 80, 27);
        logButton.addActionListener(this);
        getContentPane().add(logButton);

        CloseButton = new JButton("Close");
        CloseButton.setForeground(Color.red);
        CloseButton.setBounds(235, 270, 80, 27);
        CloseButton.addActionListener(this);
        getContentPane().add(CloseButton);

        PaintPanel = new RectangleArea(this);
        PaintPanel.setBounds(0, 0, 316, 225);
        getContentPane().add(PaintPanel);

        setResizable(false);

        // The listener is attached to the panel, so event coordinates are relative to the plot.
        PaintPanel.addMouseMotionListener(this);

        // setTrueScale must run first because MakeFFT scales by the Max it sets.
        setTrueScale();
        MakeFFT();
    }

    public void actionPerformed(ActionEvent event) {
        Object evt = event.getSource();
        if (evt == CloseButton) {
            setVisible(false);
            dispose();
            // Once isDead is set, later calls to UpDate and later repaints do nothing.
            isDead = true;
        }
        else if (evt == logButton) {
            isLogScale = !isLogScale;
            UpDate();
        }
    }

    /**
     * Recomputes the scale before the data for the same reason as the constructor, then repaints.
     */
    public final void UpDate() {
        setTrueScale();
        MakeFFT();
        repaint();
    }

    public void mouseMoved(MouseEvent event) {
        // Converts the panel position to a column and row inside the plot area.
        int x = event.getX() - XMARGIN;
        int y = event.getY() - YMARGIN;
        if ((x >= 1) && (x < SIZEX) && (y >= 0) && (y < SIZEY)) {
            // Skips the readout when every column sits on one row, which would divide by zero.
            if (maxFFT != minFFT) {
                // With minFFT 55, maxFFT 205 and fft[x] 130, the readout is 100 - 100*75/150 = 50
                // %; the frequency is SamplFreq * x / 255.
                info.setText("" + Round(SamplFreq * x / (SIZEX - 1)) + " " +
                              Round(100.0 - 100.0 * (fft[x] - minFFT) / (maxFFT - minFFT)) + " %");
            }
        }
    }

    /**
     * Dragging does not update the readout; only plain mouse movement does.
     */
    public void mouseDragged(MouseEvent event) {
    }
}
