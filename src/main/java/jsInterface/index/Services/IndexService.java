/*
 * Empty Retrofit service interface for the index screen; it declares no endpoints.
 */
package jsInterface.index.Services;

public interface IndexService {
}
