package ixrito;

import java.util.Random;

/**
 * @brief Xorshift pseudo random number generator.
 */
public class XORShiftRandom extends Random
{
    private static final long serialVersionUID = 1L;
    private long seed = System.nanoTime();

    @Override
    protected int next(int nbits)
    {
        // N.B. Not thread-safe!
        long x = this.seed; // local variable
        // Xorshift with shifts 21, 35, 4. A state of zero would stay zero forever.
        x ^= (x << 21);
        x ^= (x >>> 35);
        x ^= (x << 4);
        this.seed = x;
        // Keeps only the low nbits bits, as Random.next requires.
        x &= ((1L << nbits) - 1);
        return (int) x;
    }
}
