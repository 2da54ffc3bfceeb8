package com.selsania.fantasydna.platform;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** Minimal network-handler context, free of loader types. */
public interface NetContext {

    /** The sending player on the server; {@code null} on the client. */
    @Nullable ServerPlayer sender();

    /** Runs {@code task} on the logical (game) thread. */
    void enqueueWork(Runnable task);
}
