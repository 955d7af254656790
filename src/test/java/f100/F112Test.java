/*
 * Runs devThread against the stub started as another model, where the program is compiled in this
 * process before anything is sent. Checks a good program's first status, and checks that compile
 * errors land in stat1Block with their line and text while nothing runs.
 */
package f100;

import static f100.Generator.command;
import static f100.Generator.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * On an F112 the program sends what f112FGen compiles.
 */
class F112Test {
    static Generator gen;
    devThread dt;

    @BeforeAll static void startGenerator() throws Exception {
        gen = new Generator("ttyF112", "--model", "5");
    }

    @AfterAll static void stopGenerator() throws Exception {
        gen.close();
    }

    @AfterEach void exit() throws Exception {
        command(dt, 8);
    }

    @Test void runsACompiledProgram() throws Exception {
        dt = gen.thread();
        // The inline comment is dropped; one frequency at dwell 2 gives totalTime 2.
        dt.setProg("dwell 2 # seconds\nduty 25\n1000\n");
        command(dt, 2);
        assertTrue(dt.running);
        assertEquals("1000.00", dt.stat1Block.chanAFreq);
        assertEquals("25.0", dt.stat1Block.chanADuty);
        assertEquals(2, dt.stat1Block.totalTime);
    }

    @Test void aCompileErrorShowsItsLineAndTextAndSendsNothing() throws Exception {
        dt = gen.thread();
        dt.setProg("dwell 2\n\ngoto 1\n");
        command(dt, 2);
        assertFalse(dt.running);
        assertEquals(f100Common.STAT_DONE | f100Common.STAT_SYNTAXERROR, dt.stat1Block.status);
        assertEquals(3, dt.stat1Block.linePtr);
        assertEquals("goto : not supported on f112", dt.stat1Block.msg);
    }

    @Test void aDwellOutOfRangeSaysWhy() throws Exception {
        dt = gen.thread();
        dt.setProg("dwell 0\n1000\n");
        command(dt, 2);
        assertEquals(1, dt.stat1Block.linePtr);
        assertEquals("dwell : range", dt.stat1Block.msg);
    }

    @Test void aFrequencyOutOfRangeIsNotSent() throws Exception {
        dt = gen.thread();
        dt.setProg("backfreq b -100 50\n1000\n");
        command(dt, 2);
        assertEquals("backfreq : range", dt.stat1Block.msg);
        // The same thread takes a second program; this time only the second frequency is out of
        // range, and its line is the one reported.
        dt.setProg("1000\n1600000\n");
        command(dt, 2);
        assertFalse(dt.running);
        assertEquals(2, dt.stat1Block.linePtr);
        assertEquals("frequency : range", dt.stat1Block.msg);
    }
}
