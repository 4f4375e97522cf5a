// Stands in for the outside FFT library's Fourier class (package audio.analysis.spectrum.fft) that
// ToneDecoder calls; the transform itself is done by commons-math3.
package audio.analysis.spectrum.fft;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

public final class Fourier {

    /**
     * Forward transform of the signal (re, im), whose length is a power of two; the first
     * outRe.length bins go to outRe and outIm. The input arrays are left as they are.
     */
    public static void transform(double[] re, double[] im, double[] outRe, double[] outIm) {
        double[][] data = {re.clone(), im.clone()};
        FastFourierTransformer.transformInPlace(data, DftNormalization.STANDARD, TransformType.FORWARD);
        System.arraycopy(data[0], 0, outRe, 0, outRe.length);
        System.arraycopy(data[1], 0, outIm, 0, outIm.length);
    }
}
