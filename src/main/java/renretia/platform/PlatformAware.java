package renretia.platform;

/**
 * Something that uses a {@link Platform}; a nested platform tag hands its platform to it.
 */
public interface PlatformAware {

    void setPlatform(Platform platform);
}
