package w3

class ThrowableStrategy {
    fun addSuppressed(tree: Throwable, leaf: Throwable) = tree.addSuppressed(leaf)

    companion object {
        @JvmField
        val instance = ThrowableStrategy()
    }
}
