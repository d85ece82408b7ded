/*
 * Declares a configuration marker, a default with no members, and a factory for new ones.
 */
package config

interface Configuration

class DefaultConfiguration : Configuration

interface ConfigurationFactory {
    fun newConfiguration(): Configuration
}
