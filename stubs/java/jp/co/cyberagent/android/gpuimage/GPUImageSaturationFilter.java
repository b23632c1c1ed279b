package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageSaturationFilter, which ListOfEffects imports from this package:
 * GPUImage 2.1.0, the only version served, has it in jp.co.cyberagent.android.gpuimage.filter.
 * It hands on to that class.
 */
public class GPUImageSaturationFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter {

    public GPUImageSaturationFilter(float saturation) {
        super(saturation);
    }
}
