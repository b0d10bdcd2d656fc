package renretia.service;

/**
 * Marker of the services created from the configuration by ConfiguredServiceProvider.
 */
public interface RenreTiaService {
}
