-- Stand-in backup server: the rows a new stand-in database starts with (server description,
-- options, an administrator, the default policy domain, a target node with two data movers, a
-- VM backup schedule and the target node's VM file spaces).
INSERT INTO STATUS VALUES ('STANDIN', 'Linux/x86_64', 8, 1, 20, 0);
INSERT INTO OPTIONS VALUES ('TCPPORT', '1500'), ('VMATRISKINTERVAL', '24');
INSERT INTO ADMINS VALUES ('ADMIN', 'admin');
INSERT INTO DOMAINS VALUES ('STANDARD', 'STANDARD', 'Installed default policy domain.', 30, 365);
INSERT INTO NODES VALUES ('DC1', 'STANDARD', NULL), ('DC1_DM1', 'STANDARD', 'DC1'), ('DC1_DM2', 'STANDARD', 'DC1');
INSERT INTO CLIENT_SCHEDULES VALUES ('STANDARD', 'VM_DAILY', 'Daily VM backup', 'BACKUP', 'VM',
	'-vmfulltype=vstor -domain.vmfull="all-vm" -mode=IFIncremental -vmbackuplocation=server', NULL, 5, DATE '2024-01-01',
	TIME '22:00:00', 1, 'HOURS', 1, 'DAYS', 'ANY', NULL, 'CLASSIC', NULL, NULL, NULL, TIMESTAMP '2024-01-01 00:00:00');
INSERT INTO ASSOCIATIONS VALUES ('STANDARD', 'VM_DAILY', 'DC1_DM1');
INSERT INTO FILESPACES VALUES ('DC1', '\VMFULL-vm1', 1, 'vm1', '2', NULL, TIMESTAMP '2024-01-01 22:00:00', TIMESTAMP '2024-01-01 22:10:00'),
	('DC1', '\VMFULL-vm2', 2, 'vm2', '2', NULL, TIMESTAMP '2024-01-01 22:10:00', TIMESTAMP '2024-01-01 22:30:00');
