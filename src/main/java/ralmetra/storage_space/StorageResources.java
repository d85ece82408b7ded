package ralmetra.storage_space;

/**
 * Not instantiable: the only constructor is private, and nothing else is declared.
 */
public final class StorageResources {

    private StorageResources() {
        // Hide the constructor.
    }

}
