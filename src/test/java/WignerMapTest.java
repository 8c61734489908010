/*
 * Checks that the reconstruction sums only the selected atoms, each carrying energy modulus
 * squared, and that the profile at one sample drops atoms centred far from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The rules of WignerMap that the dialog rests on
public class WignerMapTest {

    private static double energy(WignerMap map, boolean reconst) {
        double sum = 0.0;
        for (int k = 0; k < map.getDimBase(); k++) {
            double v = reconst ? map.getReconstValue(k) : map.getSignalValue(k);
            sum += v * v;
        }
        return sum;
    }

    @Test
    public void selectionBuildsReconstruction() {
        WignerMap map = new WignerMap(512, 128.0, 256);
        map.addAtom(3.0, 64.0, 256.0, 20.0, 0.5);
        map.addAtom(2.0, 64.0, 256.0, 40.0, 0.0);
        // No atom is selected yet, so the reconstruction is exactly zero.
        assertEquals(0.0, energy(map, true), 0.0);
        map.selectAtom(0, true);
        // Selection is a set, so a repeated select adds nothing and the energy stays 3² = 9.
        map.selectAtom(0, true);
        assertEquals(9.0, energy(map, true), 1e-9);
        map.selectAtom(0, false);
        assertEquals(0.0, energy(map, true), 0.0);
    }

    @Test
    public void profileAtSampleLeavesFarAtomOut() {
/// 257 bins over 0..64 Hz: bin y is 0.25 y Hz
        WignerMap map = new WignerMap(512, 128.0, 257);
        map.addAtom(1.0, 32.0, 100.0, 20.0, 0.0);
        map.addAtom(1.0, 32.0, 400.0, 40.0, 0.0);
        double whole[] = map.getFreqProfile(-1), at[] = map.getFreqProfile(100);
        // Bins 80 and 160 are 20 and 40 Hz; with equal modulus and scale, both whole-time peaks
        // are √2 × 32.
        assertEquals(whole[80], whole[160], 1e-12);
        // At sample 100, atom 0 gives 1 × 1 × 2, while atom 1, 300 samples away, adds almost
        // nothing.
        assertEquals(2.0, at[80], 1e-9);
        assertTrue(at[160] < 1e-12 * whole[160]);
    }
}
