// Stand-in for the platform's message numbering: a new id for each message the module sends itself.
package com.torravio.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public final class MessageIdGenerator {

    private static final MessageIdGenerator INSTANCE = new MessageIdGenerator();

    private final AtomicInteger counter = new AtomicInteger();

    private MessageIdGenerator() {
    }

    public static MessageIdGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * A new id of a channel's messages: the channel, the time of day to the millisecond and a
     * running number, unique in the process.
     */
    public String generateId(String pChannel) {
        return (pChannel == null ? "" : pChannel) + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date())
                + String.format("%05d", counter.incrementAndGet() % 100000);
    }
}
