// Prepares the Android parts that Maven has no plug-in for, run by the parent POM in validate:
// 1. every AAR in the dependency graph gets a jar beside it in the local repository (its classes.jar
//    plus libs/*.jar), which .mvn/aar-as-jar makes Maven put on the class paths;
// 2. Debian's aapt builds the app's resource table from src/main/res and the AARs' res/ folders, with
//    the app's R class and each library's R class (its own names, the table's ids);
// 3. Robolectric is pointed at the merged manifest and the resource table (test_config.properties).
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def base = project.basedir
def target = new File(project.build.directory)
def repo = new File(project.projectBuildingRequest.localRepository.basedir)
def frameworkRes = project.properties.getProperty('frameworkRes')
def remotes = ['https://repo.maven.apache.org/maven2/', 'https://dl.google.com/dl/android/maven2/']
def appPackage = 'com.teltetor'

def download = { String path, File dest ->
    for (r in remotes) {
        def conn = new URL(r + path).openConnection()
        conn.connectTimeout = 30000
        conn.readTimeout = 120000
        if (conn.responseCode == 200) {
            dest.parentFile.mkdirs()
            def tmp = new File(dest.path + '.part')
            conn.inputStream.withStream { i -> tmp.withOutputStream { o -> o << i } }
            Files.move(tmp.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING)
            return true
        }
    }
    return false
}

// One jar from the AAR's classes.jar and libs/*.jar; an AAR without classes gives an empty jar.
def writeJar = { File aar, File jar ->
    def seen = new HashSet<String>()
    jar.withOutputStream { os ->
        def out = new ZipOutputStream(os)
        if (aar != null) {
            def zip = new ZipFile(aar)
            zip.entries().findAll { it.name == 'classes.jar' || (it.name.startsWith('libs/') && it.name.endsWith('.jar')) }.each { inner ->
                def tmp = File.createTempFile('aar', '.jar')
                zip.getInputStream(inner).withStream { i -> tmp.withOutputStream { o -> o << i } }
                def innerZip = new ZipFile(tmp)
                innerZip.entries().each { e ->
                    if (!e.directory && seen.add(e.name)) {
                        def bytes = innerZip.getInputStream(e).bytes
                        // The JDK 17 javac that runs kapt reads class files up to version 61; a
                        // library built for Java 21 (LiteRT-LM) is only compiled against here.
                        if (e.name.endsWith('.class') && bytes.length > 8 && bytes[7] > 61) bytes[7] = 61 as byte
                        out.putNextEntry(new ZipEntry(e.name))
                        out.write(bytes)
                        out.closeEntry()
                    }
                }
                innerZip.close()
                tmp.delete()
            }
            zip.close()
        }
        if (seen.isEmpty()) {
            out.putNextEntry(new ZipEntry('META-INF/MANIFEST.MF'))
            out << 'Manifest-Version: 1.0\n'
            out.closeEntry()
        }
        out.finish()
    }
}

// 1. AARs as jars
def aarsDir = new File(target, 'aars')
def libraries = []
def coordinate = ~/([\w.\-]+):([\w.\-]+):(\w+)(?::[\w.\-]+)?:([\w.\-]+):(compile|runtime|provided|test|system)/
new File(target, 'dependencies.txt').readLines().each { line ->
    def m = coordinate.matcher(line)
    if (!m.find()) return
    def (g, a, type, v) = [m.group(1), m.group(2), m.group(3), m.group(4)]
    def dir = "${g.replace('.', '/')}/${a}/${v}"
    def pom = new File(repo, "${dir}/${a}-${v}.pom")
    def packaging = pom.exists() ? ((pom.text =~ /<packaging>\s*([\w\-]+)\s*<\/packaging>/).with { it.find() ? it.group(1) : 'jar' }) : 'jar'
    if (type != 'aar' && packaging != 'aar') return
    def aar = new File(repo, "${dir}/${a}-${v}.aar")
    def jar = new File(repo, "${dir}/${a}-${v}.jar")
    if (!aar.exists()) download("${dir}/${a}-${v}.aar", aar)
    if (!jar.exists()) {
        if (aar.exists()) writeJar(aar, jar)
        else if (!download("${dir}/${a}-${v}.jar", jar)) writeJar(null, jar)
    }
    if (aar.exists()) libraries << [name: "${g}-${a}-${v}", aar: aar]
}

// 2. resources
def androidDir = new File(target, 'android')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appRes = new File(base, 'src/main/res')
def stamp = new File(androidDir, 'inputs.txt')
def inputs = (libraries*.name + [manifest.text] + (appRes.exists() ? appRes.listFiles().collectMany { d -> d.listFiles().collect { "${it.path}:${it.lastModified()}" } }.sort() : [])).join('\n')
if (stamp.exists() && stamp.text == inputs) {
    log.info('Android resources are up to date')
    return
}
androidDir.deleteDir()
androidDir.mkdirs()

def resDirs = []
def libraryPackages = [:]
def activities = []
libraries.each { lib ->
    def zip = new ZipFile(lib.aar)
    def dir = new File(aarsDir, lib.name)
    dir.deleteDir()
    def hasRes = false
    zip.entries().each { e ->
        if (e.directory) return
        // aapt takes the Android 10 framework, so resources for API 30 and later are left out.
        def qualifier = (e.name =~ /^res\/[^\/]*-v(\d+)(?:-[^\/]*)?\//)
        if (qualifier.find() && qualifier.group(1).toInteger() >= 30) return
        if (!(e.name.startsWith('res/') || e.name == 'R.txt' || e.name == 'AndroidManifest.xml')) return
        def f = new File(dir, e.name)
        f.parentFile.mkdirs()
        zip.getInputStream(e).withStream { i -> f.withOutputStream { o -> o << i } }
        if (e.name.startsWith('res/')) {
            hasRes = true
            if (e.name.endsWith('.xml')) {
                // aapt v1 reads neither <id name=".."/> in libraries nor android:lStar (API 31).
                def text = f.getText('UTF-8')
                def fixed = text.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    .replaceAll(/\s*android:lStar="[^"]*"/, '')
                    .replaceAll(/<attr\s+name="android:lStar"\s*\/>/, '')
                if (fixed != text) f.setText(fixed, 'UTF-8')
            }
        }
    }
    zip.close()
    def libManifest = new File(dir, 'AndroidManifest.xml')
    if (libManifest.exists()) {
        def xml = new groovy.xml.XmlSlurper(false, false).parse(libManifest)
        def pkg = xml.'@package'.text()
        def rTxt = new File(dir, 'R.txt')
        if (pkg && pkg != appPackage && rTxt.exists() && rTxt.length() > 0) {
            libraryPackages.computeIfAbsent(pkg) { [] } << rTxt
        }
        // Activities that libraries declare (the Compose test host, androidx.test's bootstrap)
        def activityText = libManifest.getText('UTF-8')
        (activityText =~ /(?s)<activity\b[^>]*\/>|<activity\b[^>]*>.*?<\/activity>/).each { String element ->
            element = element.replace('${applicationId}', appPackage)
            element = element.replaceAll(/android:name="\.([^"]+)"/, "android:name=\"${pkg}.\$1\"")
            activities << element
        }
    }
    if (hasRes) resDirs << new File(dir, 'res')
}

def manifestText = manifest.getText('UTF-8')
def merged = new File(androidDir, 'AndroidManifest.xml')
merged.setText(manifestText.replaceFirst(/<\/application>/, java.util.regex.Matcher.quoteReplacement(activities.join('\n') + '\n    </application>')), 'UTF-8')

def gen = new File(androidDir, 'gen')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch', '--no-version-vectors',
           '--min-sdk-version', '24', '--target-sdk-version', '35',
           '-M', merged.path, '-I', frameworkRes, '-F', new File(androidDir, 'resources.ap_').path,
           '-J', gen.path, '--output-text-symbols', androidDir.path]
if (appRes.exists()) cmd += ['-S', appRes.path]
resDirs.each { cmd += ['-S', it.path] }
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(new StringBuffer(), err)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n${err}")

// Each library's R class: the names from its R.txt, the values from the app's table.
def table = [:]
new File(androidDir, 'R.txt').eachLine { line ->
    def parts = line.split(' ', 4)
    if (parts.length == 4) table["${parts[1]} ${parts[2]}"] = [parts[0], parts[3]]
}
libraryPackages.each { pkg, rFiles ->
    def types = new TreeMap<String, TreeMap<String, List>>()
    rFiles.each { rTxt ->
        rTxt.eachLine { line ->
            def parts = line.split(' ', 4)
            if (parts.length != 4) return
            def entry = table["${parts[1]} ${parts[2]}"] ?: [parts[0], parts[3]]
            types.computeIfAbsent(parts[1]) { new TreeMap() }[parts[2]] = entry
        }
    }
    def src = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
    types.each { type, entries ->
        src << "  public static final class ${type} {\n"
        entries.each { name, entry ->
            def value = entry[1].startsWith('{') ? "{${entry[1][1..-2]}}" : entry[1]
            src << "    public static ${entry[0]} ${name} = ${value};\n"
        }
        src << '  }\n'
    }
    src << '}\n'
    def file = new File(gen, "${pkg.replace('.', '/')}/R.java")
    file.parentFile.mkdirs()
    file.text = src.toString()
}

// 3. Robolectric's view of the app
def config = new File(androidDir, 'test-config/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${merged.absolutePath}\nandroid_resource_apk=${new File(androidDir, 'resources.ap_').absolutePath}\nandroid_custom_package=${appPackage}\n"
stamp.text = inputs
log.info("Android resources built from ${resDirs.size()} libraries")
