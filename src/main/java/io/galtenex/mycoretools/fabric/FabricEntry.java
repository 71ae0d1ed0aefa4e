/*
 * Connects the shared client logic in MyCoreToolsClient to Fabric at client startup. It registers
 * the raw payload types and receivers, installs the send function, and forwards connection, block
 * attack/use and tick events. Incoming HELLO and DATA payloads reach MyCoreToolsClient as raw
 * data, and outgoing ones leave through the installed send hook. EditorKeys.create has to run
 * before its toggle and hold mappings are registered.
 */
package io.galtenex.mycoretools.fabric;

import io.galtenex.mycoretools.EditorKeys;
import io.galtenex.mycoretools.MyCoreToolsClient;
import io.galtenex.mycoretools.RawPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;

public final class FabricEntry implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        MyCoreToolsClient.loader = "fabric";

        // HELLO is registered in both directions because it is both sent and received, while EDIT
        // is only serverbound and DATA only clientbound.
        PayloadTypeRegistry.serverboundPlay().register(RawPayload.HELLO, RawPayload.codec(RawPayload.HELLO.id()));
        PayloadTypeRegistry.clientboundPlay().register(RawPayload.HELLO, RawPayload.codec(RawPayload.HELLO.id()));
        PayloadTypeRegistry.serverboundPlay().register(RawPayload.EDIT, RawPayload.codec(RawPayload.EDIT.id()));
        ClientPlayNetworking.registerGlobalReceiver(RawPayload.HELLO, (RawPayload payload, ClientPlayNetworking.Context ctx) -> MyCoreToolsClient.onHello(payload.data()));
        PayloadTypeRegistry.clientboundPlay().register(RawPayload.DATA, RawPayload.codec(RawPayload.DATA.id()));
        ClientPlayNetworking.registerGlobalReceiver(RawPayload.DATA, (RawPayload payload, ClientPlayNetworking.Context ctx) -> MyCoreToolsClient.onData(payload.data()));

        MyCoreToolsClient.send = ClientPlayNetworking::send;
        // canSend reports whether the server declared it accepts HELLO, so onJoin learns whether
        // this server speaks the protocol.
        ClientPlayConnectionEvents.JOIN.register((h, sender, client) -> MyCoreToolsClient.onJoin(ClientPlayNetworking.canSend(RawPayload.HELLO)));
        ClientPlayConnectionEvents.DISCONNECT.register((h, client) -> MyCoreToolsClient.onDisconnect());

        AttackBlockCallback.EVENT.register((player, level, hand, pos, dir) -> {
            // The variable only needs to be set; any value turns on the debug log.
            if (System.getenv("MYCORETOOLS_DEVTASKS") != null) {
                org.slf4j.LoggerFactory.getLogger("MyCoreTools").info("[tasks] attack event at {} editor {}", pos, MyCoreToolsClient.editor);
            }
            // SUCCESS is returned only on the client side and only when attack handles the
            // position; PASS leaves the event to other handlers and normal behaviour.
            return level.isClientSide() && MyCoreToolsClient.attack(pos) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        });
        // Off-hand use is ignored, so one right-click reaches use at most once.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> level.isClientSide() && hand == InteractionHand.MAIN_HAND && MyCoreToolsClient.use(hit.getBlockPos()) ? InteractionResult.SUCCESS : InteractionResult.PASS);

        EditorKeys.create();
        KeyMappingHelper.registerKeyMapping(EditorKeys.toggle);
        KeyMappingHelper.registerKeyMapping(EditorKeys.hold);

        // preTick runs before the client's tick work and tick runs after it.
        ClientTickEvents.START_CLIENT_TICK.register(MyCoreToolsClient::preTick);
        ClientTickEvents.END_CLIENT_TICK.register(MyCoreToolsClient::tick);
    }
}
