package com.valnoto.yyb.me;

import com.valnoto.yyb.main.MainTestBase;

import java.util.function.BooleanSupplier;

/**
 * Common steps of the me/ tests: those of the main-area tests, with the main looper's clock going on
 * while a test waits. Seed users: 1 student without a class, 2 teacher of class 100001 (id c1), 31
 * student in c1, 32 student 艾小雨 waiting to join c1.
 */
public abstract class MeTestBase extends MainTestBase {

    /** Runs the main looper, its clock going on, until the condition holds (server answers arrive on it). */
    @Override
    protected void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 20, 10);
    }
}
