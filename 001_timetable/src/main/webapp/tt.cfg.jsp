# Configuration of the timetabling web app (read by Web.init as properties)
SQL_DRIVER_CLASS=org.h2.Driver
SQL_DRIVER_CONN=jdbc:h2:${project.build.directory}/db/timetable;MODE=Oracle;NON_KEYWORDS=KEY,VALUE,DAY;AUTO_SERVER=TRUE
SQL_USER=sa
SQL_PASSWD=
SQL_SCHEMA=TIMETABLE
SQL_FETCH_SIZE=1000
TEMP_DIR=${project.build.directory}/tmp
# Local solver server (-1: none)
LS_SOLVER_PORT=9998
LS_SOLVER_CLASS=ttsolver.TimetableServer
# Servers and subnets allowed to ask Authorize for the report menu (semicolon-separated)
AUTH_SERVERS=127.0.0.1;0:0:0:0:0:0:0:1
AUTH_SUBNETS=127.0.1.
# Report link tokens expire after this many seconds
TOKEN_TIMEOUT=1800
