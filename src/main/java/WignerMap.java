import java.util.ArrayList;
import java.util.HashSet;

// Wigner time-frequency map of a Wignerscope signal, decomposed into Gabor atoms
public class WignerMap {

    private int DimBase, SizeY;
    private double SamplingFreq, MinFreq, MaxFreq;
/// for each atom: modulus, scale, position, freq
    private ArrayList<double[]> Params = new ArrayList<double[]>();
/// for each atom: its samples 0..DimBase-1
    private ArrayList<double[]> Atoms = new ArrayList<double[]>();
/// numbers of the atoms in the reconstruction
    private HashSet<Integer> Selected = new HashSet<Integer>();

/** constructor
@param dimBase - the signal's length in samples
@param samplingFreq - in Hz
@param sizeY - the number of frequency bins of the map */
    public WignerMap(int dimBase, double samplingFreq, int sizeY) {
        DimBase = dimBase;
        SamplingFreq = samplingFreq;
        SizeY = sizeY;
        setFreqRange(0.0, 0.5 * samplingFreq);
    }

///< the map's frequency band, in Hz
    public void setFreqRange(double minFreq, double maxFreq) {
        MinFreq = minFreq;
        MaxFreq = maxFreq;
    }

/** adds to the signal the Gabor atom of energy modulus^2
    position and scale in samples, freq in Hz, phase in radians */
    public void addAtom(double modulus, double scale, double position, double freq, double phase) {
        double sig[] = new double[DimBase];
        double energy = 0.0;
        for (int i = 0; i < DimBase; i++) {
            double dt = (i - position) / scale;
            sig[i] = Math.exp(-Math.PI * dt * dt)
                   * Math.cos(2.0 * Math.PI * freq * (i - position) / SamplingFreq + phase);
            energy += sig[i] * sig[i];
        }
        double norm = modulus / Math.sqrt(energy);
        for (int i = 0; i < DimBase; i++) {
            sig[i] *= norm;
        }
        Params.add(new double[] {modulus, scale, position, freq});
        Atoms.add(sig);
    }

///< atom k is in the reconstruction or not
    public void selectAtom(int k, boolean selected) {
        if (selected) {
            Selected.add(k);
        }
        else {
            Selected.remove(k);
        }
    }

    public double getSignalValue(int k) {
        double sum = 0.0;
        for (double sig[] : Atoms) {
            sum += sig[k];
        }
        return sum;
    }

    public double getReconstValue(int k) {
        double sum = 0.0;
        for (int a : Selected) {
            sum += Atoms.get(a)[k];
        }
        return sum;
    }

    public int getDimBase() {
        return DimBase;
    }

    public double getSamplingFreq() {
        return SamplingFreq;
    }

    public double getMinFreq() {
        return MinFreq;
    }

    public double getMaxFreq() {
        return MaxFreq;
    }

/** the sum of the atoms' Wigner distributions over the band
    @param t - a sample, or -1 for the whole time
    @return a new array of SizeY bins from MinFreq to MaxFreq */
    public double[] getFreqProfile(int t) {
        double prof[] = new double[SizeY];
        for (int y = 0; y < SizeY; y++) {
            double freq = MinFreq + y * (MaxFreq - MinFreq) / (SizeY - 1);
            for (double p[] : Params) {
                double dv = (freq - p[3]) / SamplingFreq;
                double dt = (t - p[2]) / p[1];
                double T = (t < 0) ? Math.sqrt(2.0) * p[1] : 2.0 * Math.exp(-2.0 * Math.PI * dt * dt);
                prof[y] += p[0] * p[0] * Math.exp(-2.0 * Math.PI * p[1] * p[1] * dv * dv) * T;
            }
        }
        return prof;
    }
}
