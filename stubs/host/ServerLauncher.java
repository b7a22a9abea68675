/*
 * Passes the lifecycle an empty parameter map and reports any failure, such as an unknown command
 * or a missing argument, on standard error as its message cut before the first stack-frame line,
 * exiting with 1; the plug-in is stopped before exiting either way.
 */
package host;

import gw.api.startable.StartablePluginCallbackHandler;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.configuration.MigrationLifecycle;
import gw.expimp.dbinterfacefacade.DatabaseInterfaceFacade;
import gw.expimp.dbinterfacefacade.DatabaseInterfaceFacadeHolder;
import gw.expimp.pmt.datamodel.IdentifiablePayload;
import gw.expimp.serialization.payload.SerializableIdentifiablePayload;
import gw.expimp.serialization.serializer.simple.PmtJsonSerializer;
import gw.expimp.workorchestration.PolicyMigrationWorkQueue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the PolicyCenter server's part: starts the Policy Migration Tool plug-in as the server would,
 * runs one command on its database interface facade or one pass of its work queue, and stops the plug-in.
 */
public final class ServerLauncher {

    private static final String COMMANDS = "create-tables, create-tables-keep-status, drop-tables, drop-tables-keep-status, "
            + "list-tables, insert <file> <group>, migrate, status <group>, print-input <payloadId>, print-output <payloadId>";

    private ServerLauncher() {
    }

    public static void main(String[] args) {
        final MigrationLifecycle lifecycle = new MigrationLifecycle();
        int exitCode = 0;
        try {
            lifecycle.setParameters(new HashMap<>());
            lifecycle.start(new StartablePluginCallbackHandler() { }, true);
            run(args, DatabaseInterfaceFacadeHolder.INSTANCE.getFacade());
        } catch (Exception e) {
            System.err.println("pmt: " + String.valueOf(e.getMessage()).lines().takeWhile(line -> !line.startsWith("\tat "))
                    .reduce((message, line) -> message + System.lineSeparator() + line).orElse(e.toString()));
            exitCode = 1;
        } finally {
            lifecycle.stop(true);
        }
        System.exit(exitCode);
    }

    private static void run(String[] args, DatabaseInterfaceFacade facade) throws IOException {
        switch (argument(args, 0, "command")) {
            case "create-tables" -> facade.createDbTables();
            case "create-tables-keep-status" -> facade.createDbTablesWithoutMigrationStatus();
            case "drop-tables" -> facade.dropAllDbTables();
            case "drop-tables-keep-status" -> facade.dropDbTablesWithoutMigrationStatus();
            case "list-tables" -> System.out.println("input: " + facade.findAllInputDbTables() + System.lineSeparator()
                    + "output: " + facade.findAllOutputDbTables());
            case "insert" -> insert(facade, Path.of(argument(args, 1, "file")), argument(args, 2, "group"));
            case "migrate" -> new PolicyMigrationWorkQueue().run();
            case "status" -> printStatuses(facade, argument(args, 1, "group"));
            // Java evaluates arguments left to right, so a missing payload ID throws the usage
            // message before args[1] is read directly.
            case "print-input" -> printPayload(argument(args, 1, "payloadId"), facade.readInputPayload(args[1]));
            case "print-output" -> printPayload(argument(args, 1, "payloadId"), facade.readOutputPayload(args[1]));
            default -> throw new IllegalArgumentException("Unknown command '" + args[0] + "'; commands: " + COMMANDS);
        }
    }

    private static String argument(String[] args, int index, String name) {
        if (args.length <= index) {
            throw new IllegalArgumentException("Missing " + name + "; commands: " + COMMANDS);
        }
        return args[index];
    }

    private static void insert(DatabaseInterfaceFacade facade, Path file, String group) throws IOException {
        if (!Files.isRegularFile(file)) {
            throw new IllegalArgumentException("No such file: " + file);
        }
        final List<IdentifiablePayload> payloads = Arrays.stream(new PmtJsonSerializer().deserialize(Files.readString(file),
                        SerializableIdentifiablePayload[].class))
                .map(SerializableIdentifiablePayload::toIdentifiablePayload)
                .collect(Collectors.toList());
        facade.insertPayloads(payloads.stream().map(IdentifiablePayload::getEntityPayload).collect(Collectors.toList()),
                payloads.stream().map(IdentifiablePayload::getPayloadId).collect(Collectors.toList()),
                Collections.nCopies(payloads.size(), group));
        System.out.println("Inserted " + payloads.size() + " payload(s) into group " + group);
    }

    private static void printStatuses(DatabaseInterfaceFacade facade, String group) {
        facade.readPayloadStatusesByGroupId(group).forEach(status ->
                System.out.println(status.getPayloadId() + " payload " + status.getStatus()));
        facade.readMigrationStatusByGroupId(group).forEach(status ->
                System.out.println(status.getPayloadId() + " migration " + status.getStatus() + " " + status.getMessage().lines()
                        .takeWhile(line -> !line.startsWith("\tat "))
                        .map(String::trim)
                        .collect(Collectors.joining(" "))));
    }

    private static void printPayload(String payloadId, EntityPayload payload) {
        System.out.println(new PmtJsonSerializer().serialize(new SerializableIdentifiablePayload(new IdentifiablePayload(payloadId, payload))));
    }
}
