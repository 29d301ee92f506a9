import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

/**
 * Build step: AndroidSlidingUpPanel 3.4.0 is compiled against five support-library classes; this
 * rewrites those names to their AndroidX names in the given class folder, so the served library
 * runs on the AndroidX 1.0 line. Usage: java -cp asm:asm-commons SupportToAndroidx.java DIR
 */
public class SupportToAndroidx {

    public static void main(String[] args) throws IOException {
        Map<String, String> names = new HashMap<>();
        names.put("android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat");
        names.put("android/support/v4/view/MotionEventCompat", "androidx/core/view/MotionEventCompat");
        names.put("android/support/v4/view/VelocityTrackerCompat", "androidx/core/view/VelocityTrackerCompat");
        names.put("android/support/v4/widget/ScrollerCompat", "androidx/core/widget/ScrollerCompat");
        names.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
        // Keys and values are internal names with slashes. Only exact names are rewritten, so a
        // nested class, whose name carries a $ suffix, is not covered by its outer class's entry.
        SimpleRemapper remapper = new SimpleRemapper(names);
        List<Path> classes;
        // args[0] is required. The walk descends into subfolders, so every package folder is
        // covered, and the try closes the directory handles it holds.
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            classes = files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : classes) {
            ClassReader reader = new ClassReader(Files.readAllBytes(file));
            // Flags 0 recompute neither frames nor stack sizes. Renaming changes no code shape,
            // and ClassRemapper renames the names inside the existing frames.
            ClassWriter writer = new ClassWriter(0);
            reader.accept(new ClassRemapper(writer, remapper), 0);
            // Overwrites in place. A second run finds no old names left, so it changes nothing.
            Files.write(file, writer.toByteArray());
        }
    }
}
