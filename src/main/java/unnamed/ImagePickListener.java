package unnamed;

/**
 * Told when the image of an ImagePreference is tapped, so that a new image can be picked.
 */
public interface ImagePickListener {
    void pickImage();
}
