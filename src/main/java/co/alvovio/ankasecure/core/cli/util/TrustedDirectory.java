package co.alvovio.ankasecure.core.cli.util;

import com.sun.security.auth.module.UnixSystem;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

/**
 * Verifies that a directory, and the directories above it, cannot be replaced or written by
 * another user.
 *
 * <p>Ownership is read from the {@code unix} or {@code posix} attribute views where available,
 * and from the ACL on Windows. When none of these is available, no ownership is reported.
 */
public final class TrustedDirectory {

    private TrustedDirectory() {
    }

    /** Ownership and write-grants of one path. */
    record Ownership(
            boolean ownedByCaller,
            boolean ownedBySuperuser,
            boolean othersCanWrite,
            boolean othersCanReplaceChildren,
            String closeWith) {
    }

    /** What is known about one path, gathered in a single inspection. */
    record Facts(boolean link, boolean directory, Optional<Ownership> ownership) {
    }

    /** Source of the facts the checks rely on. */
    interface Inspector {

        /** Reads one path's facts; a link is reported without being followed */
        Facts inspect(Path path) throws IOException;

        /** The path with every symbolic link resolved */
        Path realPath(Path path) throws IOException;
    }

    /**
     * Confirms that {@code directory} is a directory, not a link, owned by the caller and not
     * writable by other users, and that every ancestor is owned by the caller or the superuser and
     * does not let other users replace its entries. Returns the directory with its parent resolved
     * to a real path.
     */
    public static Path verify(Path directory) throws IOException {
        return verify(directory, FILE_SYSTEM);
    }

    /**
     * The parent is resolved to a real path but the leaf is not, so a link at the leaf is still
     * seen and refused rather than silently followed.
     */
    static Path verify(Path directory, Inspector inspector) throws IOException {
        // Normalizing first removes "." and ".." so the ancestor walk climbs the real hierarchy; a
        // path with no parent, such as a root, makes getParent return null.
        Path absolute = directory.toAbsolutePath().normalize();
        Path parent = inspector.realPath(absolute.getParent());
        Path target = parent.resolve(absolute.getFileName());

        // the leaf itself is inspected without following links
        Facts leaf = inspector.inspect(target);
        if (leaf.link()) {
            throw new IOException(target + " is a symbolic link or a junction");
        }

        if (!leaf.directory()) {
            throw new IOException(target + " is not a directory");
        }
        if (leaf.ownership().isPresent() && !leaf.ownership().get().ownedByCaller()) {
            throw new IOException(target + " belongs to another user");
        }
        if (leaf.ownership().isPresent() && leaf.ownership().get().othersCanWrite()) {
            throw new IOException(target + " can be written by other users; close it with: "
                    + leaf.ownership().get().closeWith());
        }

        // The walk runs up to the root; a missing view on any ancestor skips only that ancestor's
        // ownership checks, while the link and directory checks still apply.
        for (Path ancestor = parent; ancestor != null; ancestor = ancestor.getParent()) {
            Facts facts = inspector.inspect(ancestor);
            if (facts.link()) {
                throw new IOException(
                        ancestor + " is a symbolic link or a junction, which could redirect " + target);
            }
            if (!facts.directory()) {
                throw new IOException(ancestor + " is not a directory");
            }
            if (facts.ownership().isEmpty()) {
                continue;
            }
            Ownership owner = facts.ownership().get();
            // Ancestors may belong to the superuser, unlike the leaf, because system directories
            // such as the root are normally owned by it.
            if (!owner.ownedByCaller() && !owner.ownedBySuperuser()) {
                throw new IOException(ancestor + " belongs to another user, who could replace " + target);
            }
            // Only the ability to replace entries matters here; a writable ancestor with the
            // sticky bit set still passes, since others cannot rename or delete the caller's
            // entries.
            if (owner.othersCanReplaceChildren()) {
                throw new IOException(ancestor + " can be written by other users, who could replace "
                        + target + "; close it with: " + owner.closeWith());
            }
        }
        return target;
    }

    /**
     * Refuses {@code directory} when any entry in it is a symbolic link, a junction, or owned by
     * another user.
     */
    public static void requireNoForeignEntries(Path directory) throws IOException {
        requireNoForeignEntries(directory, FILE_SYSTEM);
    }

    static void requireNoForeignEntries(Path directory, Inspector inspector) throws IOException {
        // Each entry is inspected without following links, so a planted link is refused before any
        // file under the directory is opened through it.
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(directory)) {
            for (Path entry : entries) {
                Facts facts = inspector.inspect(entry);
                if (facts.link()) {
                    throw new IOException(entry + " is a symbolic link or a junction, which a file opened "
                            + "under " + directory + " would follow");
                }
                if (facts.ownership().isPresent() && !facts.ownership().get().ownedByCaller()) {
                    throw new IOException(
                            entry + " belongs to another user, who may have planted it in " + directory);
                }
            }
        }
    }

    /** A chmod command removing group and other write access, with the path single-quoted for a shell */
    static String chmodFix(Path path) {
        // Inside single quotes nothing is special except the quote itself, so each quote becomes
        // '\'' (close, escaped quote, reopen); a path a'b yields 'a'\''b'.
        return "chmod go-w '" + path.toString().replace("'", "'\\''") + "'";
    }

    /**
     * The {@code icacls} repair: inheritance is disabled first, then each grantee given as a SID is
     * removed with {@code /remove:g}. Grantees that are not SIDs are listed for removal through the
     * folder's Security properties instead.
     */
    static String icaclsFix(Path path, Set<String> grantees) {
        StringBuilder remove = new StringBuilder();
        List<String> unnamed = new ArrayList<>();
        for (String grantee : grantees) {
            // Only grantees written as SIDs can be named to icacls with the * prefix; other names
            // are left for the Security properties dialog.
            if (grantee.startsWith("S-")) {
                remove.append(" /remove:g *").append(grantee);
            } else {
                unnamed.add(grantee);
            }
        }
        StringBuilder fix = new StringBuilder();
        if (!remove.isEmpty()) {
            // Inheritance is disabled first so inherited grants become explicit entries that
            // /remove:g can then delete.
            fix.append("icacls \"").append(path).append("\" /inheritance:d")
                    .append(" && icacls \"").append(path).append("\"")
                    .append(remove)
                    .append(" (the entries granting write access to ")
                    .append(String.join(", ", grantees.stream().filter(g -> g.startsWith("S-")).toList()))
                    .append(")");
        }
        // When both kinds exist the two instructions are joined with "; and "; with neither, the
        // result is an empty string.
        if (!unnamed.isEmpty()) {
            fix.append(fix.length() > 0 ? "; and " : "")
                    .append("remove ").append(String.join(", ", unnamed))
                    .append(" from the folder's Security properties, which icacls cannot name");
        }
        return fix.toString();
    }

    /** Inspects the real file system; the caller's uid and principal are looked up once and cached */
    static final Inspector FILE_SYSTEM = new Inspector() {

        // 18 is octal 0022, the group-write and other-write bits.
        private static final int WRITABLE_BY_GROUP_OR_OTHERS = 18; // 0022

        private static final boolean WINDOWS = System.getProperty("os.name", "").startsWith("Windows");

        // 512 is octal 01000, the sticky bit, which stops others removing or renaming entries they
        // do not own.
        private static final int STICKY = 512; // 01000

        private Integer callerUid;

        private UserPrincipal callerPrincipal;

        @Override
        public Facts inspect(Path path) throws IOException {
            BasicFileAttributes basic =
                    Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            // isOther covers Windows junctions and other special entries, which are treated like
            // symbolic links.
            boolean link = basic.isSymbolicLink() || basic.isOther();
            // A link gets no ownership and is never reported as a directory, so callers refuse it
            // on the link flag alone.
            return new Facts(link, basic.isDirectory() && !link, link ? Optional.empty() : ownership(path));
        }

        @Override
        public Path realPath(Path path) throws IOException {
            return path.toRealPath();
        }

        private Optional<Ownership> ownership(final Path path) throws IOException {
            Set<String> views = path.getFileSystem().supportedFileAttributeViews();
            // The unix view is preferred because it exposes the numeric uid and the sticky bit,
            // which the posix view lacks.
            if (views.contains("unix")) {
                int uid = (int) Files.getAttribute(path, "unix:uid", LinkOption.NOFOLLOW_LINKS);
                int mode = (int) Files.getAttribute(path, "unix:mode", LinkOption.NOFOLLOW_LINKS);
                boolean writable = (mode & WRITABLE_BY_GROUP_OR_OTHERS) != 0;
                return Optional.of(new Ownership(
                        uid == callerUid(), uid == 0, writable,
                        writable && (mode & STICKY) == 0, writable ? chmodFix(path) : null));
            }
            if (views.contains("posix")) {
                PosixFileAttributes posix =
                        Files.readAttributes(path, PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
                Set<PosixFilePermission> permissions = posix.permissions();
                boolean writable = permissions.contains(PosixFilePermission.GROUP_WRITE)
                        || permissions.contains(PosixFilePermission.OTHERS_WRITE);
                // Without the sticky bit in this view, any group or other write access counts as
                // being able to replace children; the superuser is recognised only by the name
                // "root".
                return Optional.of(new Ownership(
                        posix.owner().equals(callerPrincipal()),
                        "root".equals(posix.owner().getName()), writable, writable,
                        writable ? chmodFix(path) : null));
            }
            // the ACL view is only consulted on Windows
            if (views.contains("acl") && WINDOWS) {
                WindowsSecurity.Access access = WindowsSecurity.inspect(path);
                // sorted copy of the grantees for the suggested fix
                Set<String> others = new TreeSet<>(access.othersWhoCanWrite());
                return Optional.of(new Ownership(
                        access.ownedByCaller(), access.ownedBySystem(),
                        !access.othersWhoCanWrite().isEmpty(),
                        !access.othersWhoCanReplaceChildren().isEmpty(),
                        others.isEmpty() ? null : icaclsFix(path, others)));
            }
            // No supported view means ownership is unknown, and the checks that need it are
            // skipped.
            return Optional.empty();
        }

        /** The process's uid, read once and cached */
        private synchronized int callerUid() throws IOException {
            if (callerUid == null) {
                try {
                    // UnixSystem is a JDK-internal class; where it is absent the LinkageError is
                    // turned into an IOException.
                    callerUid = (int) new UnixSystem().getUid();
                } catch (LinkageError unavailable) {
                    throw new IOException("the process's uid cannot be read", unavailable);
                }
            }
            return callerUid;
        }

        /** The caller's user principal, taken from the owner of a temporary probe file and cached */
        private synchronized UserPrincipal callerPrincipal() throws IOException {
            if (callerPrincipal == null) {
                // The owner of a freshly created file is the process's own principal, which gives
                // a comparable UserPrincipal without a name lookup.
                Path probe = Files.createTempFile("ankasecure-crypto-owner-", ".probe");
                try {
                    callerPrincipal = Files.getOwner(probe, LinkOption.NOFOLLOW_LINKS);
                } finally {
                    Files.deleteIfExists(probe);
                }
            }
            return callerPrincipal;
        }
    };
}
